/*
 * Describes a file transfer step as a TransmissionType plus an item position. The position stays
 * -1 unless a constructor supplies it, and the int-only constructor assumes SENDING.
 */
package com.data.rabbit.two.entity.event;

public class SendFileEvent {
    private final TransmissionType type;
    private int position = -1;

    public SendFileEvent(TransmissionType type) {
        this.type = type;
    }

    public SendFileEvent(int position) {
        this.type = TransmissionType.SENDING;
        this.position = position;
    }

    public SendFileEvent(int position, TransmissionType type) {
        this.type = type;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public TransmissionType getType() {
        return type;
    }
}
