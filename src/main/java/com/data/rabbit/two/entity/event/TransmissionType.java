/*
 * Four states of a transfer, carried as SendFileEvent's type.
 */
package com.data.rabbit.two.entity.event;

public enum TransmissionType {
    SENDING,
    PROGRESS,
    SUCCESS,
    FAIL
}
