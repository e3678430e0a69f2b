/*
 * Holds one chat message as plain properties: text, sender name and photo URL, an image URL, id,
 * uid, a time string and a read flag, each with a getter and setter.
 */
package com.nordelix.freeonlinedating.models;

public class FriendlyMessage {
    private String id;
    private String text;
    private String name;
    private String photoUrl;
    private String imageUrl;
    private String uid;
    private String time;
    /**
     * A primitive, so it starts as false and can never be null.
     */
    private boolean read;

    /**
     * Leaves every field unset: each string is null and read is false.
     */
    public FriendlyMessage() {
    }

    /**
     * Sets only the text, the name and the two URLs. id, uid and time stay null, and read stays
     * false, until their setters run.
     */
    public FriendlyMessage(String text, String name, String photoUrl, String imageUrl) {
        this.text = text;
        this.name = name;
        this.photoUrl = photoUrl;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
