/*
 * An immutable event holding one string, info, fixed at construction and read through getInfo.
 */
package com.data.rabbit.two.entity.event;

public class ReceiveFileEvent {
    private final String info;

    public ReceiveFileEvent(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }
}
