/*
 * Holds one avatar-history entry, with photo URL, time and status as strings. UserModel keeps a
 * list of these, and the stored keys match these property names.
 */
package com.nordelix.freeonlinedating.models;

public class AvatarUploadingModel {
    private String photoUrl;
    private String time;
    private String status;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
