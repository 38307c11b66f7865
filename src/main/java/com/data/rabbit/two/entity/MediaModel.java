/*
 * Carries one media-store item between screens as a Parcelable. It holds the path, the name, the
 * size as both display text and bytes, the mimetype, the pixel dimensions, a kind flag and the
 * duration as both text and milliseconds. writeToParcel and the Parcel constructor must list the
 * same fields in the same order with the same types; reordering one without the other silently
 * mixes values. setDuration is the only writer of either duration field, which keeps the two in
 * step.
 */
package com.data.rabbit.two.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.data.rabbit.two.util.MediaUtils;

/**
 * A picture or video of the media store. flag 0 is an image, 2 a video; size is the formatted
 * text and sizeV the bytes; duration is the "mm:ss" text and durationV the milliseconds.
 */
public class MediaModel implements Parcelable {
    private String path;
    private String name;
    private String size;
    private long sizeV;
    private String mimeType;
    private int width;
    private int height;
    private int flag;
    private String duration;
    private long durationV;

    public MediaModel() {
    }

    /**
     * Reads back exactly what writeToParcel wrote: path, name, size, sizeV, mimeType, width,
     * height, flag, duration, durationV. A string written as null comes back null.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readString();
        sizeV = in.readLong();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        flag = in.readInt();
        duration = in.readString();
        durationV = in.readLong();
    }

    /**
     * Android finds this static CREATOR by name when unparcelling; newArray only allocates an
     * empty array of the requested length.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeLong(sizeV);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(flag);
        dest.writeString(duration);
        dest.writeLong(durationV);
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors or other special objects among the written fields.
        return 0;
    }

    /** Keeps the milliseconds and their "mm:ss" text. */
    public void setDuration(long millis) {
        // There are no setters for duration or durationV alone, so the text is always the
        // formatted form of the stored milliseconds.
        this.durationV = millis;
        this.duration = MediaUtils.formatDuration(millis);
    }

    public String getDuration() {
        return duration;
    }

    public long getDurationV() {
        return durationV;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getSizeV() {
        return sizeV;
    }

    /**
     * sizeV and size are set independently. Changing the byte count does not refresh the display
     * text, so callers set both.
     */
    public void setSizeV(long sizeV) {
        this.sizeV = sizeV;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
