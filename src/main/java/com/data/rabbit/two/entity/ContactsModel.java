package com.data.rabbit.two.entity;

import java.util.Objects;

/**
 * One address-book row: the contact's name, the row's content (a phone number) and its mimetype.
 * Two models with the same fields are equal.
 */
public class ContactsModel {
    private String name;
    private String content;
    private String mimeType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactsModel)) {
            return false;
        }
        ContactsModel that = (ContactsModel) o;
        // Objects.equals matches null with null, so two models with the same null fields are
        // equal.
        return Objects.equals(name, that.name) && Objects.equals(content, that.content)
                && Objects.equals(mimeType, that.mimeType);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal models hash alike; a field
        // added to one must be added to the other.
        return Objects.hash(name, content, mimeType);
    }
}
