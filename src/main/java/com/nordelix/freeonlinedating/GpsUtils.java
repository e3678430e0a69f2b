/*
 * Shows a dialog saying that location is off. Its OK button opens the system location settings
 * screen, and Cancel only closes the dialog.
 */
package com.nordelix.freeonlinedating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class GpsUtils {
    /**
     * The same context shows the dialog and starts the settings screen, so it has to be able to
     * host a dialog.
     */
    private final Context context;

    public GpsUtils(Context context) {
        this.context = context;
    }

    // Asks the user to turn location on; OK opens the location settings.
    public void turnGPSOn() {
        new AlertDialog.Builder(context)
                .setMessage("Location is turned off. Turn it on to see people near you.")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
