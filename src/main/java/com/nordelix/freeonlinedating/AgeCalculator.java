/*
 * Turns a birth date into an age in whole years, using the device's current date and default time
 * zone.
 */
package com.nordelix.freeonlinedating;

import java.util.Calendar;
import java.util.Date;

public class AgeCalculator {

    // Full years from birthDate to today.
    public static int calculateAge(Date birthDate) {
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Subtracts one when this year's birthday is still ahead: born 15 June 2000, checked on 14
        // June 2024, gives 24 − 1 = 23.
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))
            age--;
        return age;
    }
}
