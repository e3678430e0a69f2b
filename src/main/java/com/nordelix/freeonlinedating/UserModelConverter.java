/*
 * Builds a current UserModel from an OldUserModel by copying the fields listed below through their
 * setters, one to one. The only conversion is distance, which the old model keeps as a string and
 * the new one as a double.
 */
package com.nordelix.freeonlinedating;

import com.nordelix.freeonlinedating.models.OldUserModel;
import com.nordelix.freeonlinedating.models.UserModel;

public class UserModelConverter {

    public static UserModel getUserModelByOld(OldUserModel oldUserModel) {
        UserModel userModel = new UserModel();
        userModel.setLogin(oldUserModel.getLogin());
        userModel.setPassword(oldUserModel.getPassword());
        userModel.setName(oldUserModel.getName());
        userModel.setPhotoUrl(oldUserModel.getPhotoUrl());
        userModel.setDescription(oldUserModel.getDescription());
        userModel.setGender(oldUserModel.getGender());
        userModel.setNewPhotoUrl(oldUserModel.getNewPhotoUrl());
        userModel.setBirthDay(oldUserModel.getBirthDay());
        userModel.setBirthMonth(oldUserModel.getBirthMonth());
        userModel.setBirthYear(oldUserModel.getBirthYear());
        userModel.setLatitude(oldUserModel.getLatitude());
        userModel.setLongitude(oldUserModel.getLongitude());
        userModel.setLastSeen(oldUserModel.getLastSeen());
        userModel.setOnline(oldUserModel.isOnline());
        userModel.setBlocked(oldUserModel.isBlocked());
        userModel.setDialogs(oldUserModel.getDialogs());
        userModel.setCountry(oldUserModel.getCountry());
        userModel.setCity(oldUserModel.getCity());
        userModel.setFavoritesIds(oldUserModel.getFavoritesIds());
        userModel.setBlackList(oldUserModel.getBlackList());
        // Double.parseDouble throws NumberFormatException for non-numeric text and
        // NullPointerException for null, so a missing or malformed old distance makes the whole
        // conversion fail. For example, "12.5" becomes 12.5.
        userModel.setDistance(Double.parseDouble(oldUserModel.getDistance()));
        userModel.setAvatarsHistory(oldUserModel.getAvatarsHistory());
        userModel.setHidden(oldUserModel.isHidden());
        return userModel;
    }
}
