// Stand-in for the Android support library's support-compat (not served here; multislider 1.2 calls it): ContextCompat on androidx.core.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return androidx.core.content.ContextCompat.getDrawable(context, id);
    }
}
