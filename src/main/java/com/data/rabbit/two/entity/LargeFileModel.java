package com.data.rabbit.two.entity;

/**
 * A file of 20 MB or more found by the large-file scan; size is the formatted text.
 */
public class LargeFileModel {
    private String name;
    private String path;
    /**
     * Display text only; the byte count is not kept, so this can't be compared by size as a
     * number.
     */
    private String size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
