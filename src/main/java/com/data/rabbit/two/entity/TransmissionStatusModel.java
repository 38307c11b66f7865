package com.data.rabbit.two.entity;

import com.data.rabbit.two.entity.event.TransmissionType;

/**
 * The state of one row of a send: its stage and the bytes sent so far.
 */
public class TransmissionStatusModel {
    /**
     * volatile because the sending thread writes these while other threads read them.
     */
    private volatile TransmissionType type;
    /**
     * Bytes sent so far, not a percent.
     */
    private volatile int progress;

    public TransmissionStatusModel(TransmissionType type, int progress) {
        this.type = type;
        this.progress = progress;
    }

    public TransmissionType getType() {
        return type;
    }

    public void setType(TransmissionType type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
