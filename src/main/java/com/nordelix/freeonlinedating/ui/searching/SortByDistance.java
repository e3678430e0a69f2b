/*
 * Orders users by their distance field in ascending order, so a list sorted with it puts the
 * nearest users first.
 */
package com.nordelix.freeonlinedating.ui.searching;

import com.nordelix.freeonlinedating.models.UserModel;

import java.util.Comparator;

public class SortByDistance implements Comparator<UserModel> {

    @Override
    public int compare(UserModel o1, UserModel o2) {
        return o1.getDistance().compareTo(o2.getDistance());
    }
}
