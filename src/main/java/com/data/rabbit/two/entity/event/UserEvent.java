/*
 * An empty marker event with no fields or behaviour beyond its type.
 */
package com.data.rabbit.two.entity.event;

public class UserEvent {


    public UserEvent() {
    }
}
