package com.nordelix.freeonlinedating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BugReporter {

    // Opens a mail to support naming the class and the place where a profile had no login.
    public static void sendReportMail(Context context, String className, String place) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@helpdesk.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Bug report");
        intent.putExtra(Intent.EXTRA_TEXT, "Class: " + className + "\nPlace: " + place);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
