// Stand-in for the privacy-policy dialog library (net.khirr, not served here): consent dialog, Accept remembered.
package net.khirr.android.privacypolicy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivacyPolicyDialog {

    public interface OnClickListener {
        void onAccept(boolean isFirstTime);

        void onCancel();
    }

    private static final String PREFS = "privacy_policy_dialog";
    private static final String KEY_ACCEPTED = "accepted";

    private final Context context;
    private final String termsUrl;
    private final String privacyUrl;
    private final List<String> lines = new ArrayList<>();
    private OnClickListener listener;

    public PrivacyPolicyDialog(Context context, String termsUrl, String privacyUrl) {
        this.context = context;
        this.termsUrl = termsUrl;
        this.privacyUrl = privacyUrl;
    }

    public void addPoliceLine(String line) {
        lines.add(line);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_ACCEPTED, false)) {
            listener.onAccept(false);
            return;
        }
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);
        for (String line : lines) {
            TextView tv = new TextView(context);
            tv.setText("\u2022 " + line);
            tv.setPadding(0, 0, 0, pad / 2);
            layout.addView(tv);
        }
        layout.addView(link("Terms of Service", termsUrl));
        layout.addView(link("Privacy Policy", privacyUrl));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(layout);
        new AlertDialog.Builder(context)
                .setView(scroll)
                .setCancelable(false)
                .setPositiveButton("Accept", (d, which) -> {
                    prefs.edit().putBoolean(KEY_ACCEPTED, true).apply();
                    listener.onAccept(true);
                })
                .setNegativeButton("Cancel", (d, which) -> listener.onCancel())
                .show();
    }

    private TextView link(String text, String url) {
        TextView tv = new TextView(context);
        tv.setText(Html.fromHtml("<a href=\"" + url + "\">" + text + "</a>"));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return tv;
    }
}
