/*
 * A user record held as plain properties, each a private field with a getter and setter. It covers
 * account, profile text, birth date parts, coordinates, status flags, and lists of dialogs,
 * favourite ids, blocked ids and avatar history. Unlike UserModel, it has no uid and no verified
 * flag and cannot be cloned.
 */
package com.nordelix.freeonlinedating.models;

import java.util.ArrayList;

/**
 * The older form of a user record, whose distance is stored as text. UserModelConverter turns it
 * into a UserModel.
 */
public class OldUserModel {
    private String login;
    private String password;
    private String name;
    private String photoUrl;
    private String newPhotoUrl;
    private String description;
    private String gender;
    private String lastSeen;
    private String country;
    private String city;
    /**
     * Birth date parts are ints, so a record without them reads as 0 and never as null.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * Primitive doubles: a record without coordinates reads as 0.0, 0.0, which callers cannot tell
     * apart from a real position at that point.
     */
    private double latitude;
    private double longitude;
    /**
     * These flags default to false when they are not set.
     */
    private boolean online;
    private boolean blocked;
    private boolean hidden;
    /**
     * The lists start as null, not empty, so callers have to check them before iterating.
     */
    private ArrayList<DialogModel> dialogs;
    private ArrayList<String> favoritesIds;
    private ArrayList<String> blackList;
    private ArrayList<AvatarUploadingModel> avatarsHistory;
    /**
     * A String here and a Double in UserModel, so any text is accepted, including text that is not
     * a number.
     */
    private String distance;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    public String getNewPhotoUrl() {
        return newPhotoUrl;
    }

    public void setNewPhotoUrl(String newPhotoUrl) {
        this.newPhotoUrl = newPhotoUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * The getters return the list itself, so a change made through the returned list changes this
     * object.
     */
    public ArrayList<DialogModel> getDialogs() {
        return dialogs;
    }

    /**
     * The setters keep the caller's list and do not copy it.
     */
    public void setDialogs(ArrayList<DialogModel> dialogs) {
        this.dialogs = dialogs;
    }

    public ArrayList<String> getFavoritesIds() {
        return favoritesIds;
    }

    public void setFavoritesIds(ArrayList<String> favoritesIds) {
        this.favoritesIds = favoritesIds;
    }

    public ArrayList<String> getBlackList() {
        return blackList;
    }

    public void setBlackList(ArrayList<String> blackList) {
        this.blackList = blackList;
    }

    public ArrayList<AvatarUploadingModel> getAvatarsHistory() {
        return avatarsHistory;
    }

    public void setAvatarsHistory(ArrayList<AvatarUploadingModel> avatarsHistory) {
        this.avatarsHistory = avatarsHistory;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Accepts any string, including null, with no check.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }
}
