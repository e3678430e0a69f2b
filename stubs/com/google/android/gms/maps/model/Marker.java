// Stand-in for Google Play services maps (needs the device's Play services app, not here): a marker on the map, shown as a small tappable ImageView.
package com.google.android.gms.maps.model;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

public final class Marker {
    private final LatLng position;
    private BitmapDescriptor icon;
    private Object tag;
    private ImageView view;

    public Marker(LatLng position) {
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        if (view != null) showIcon();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Called by the map when its view exists; the view's tag is this marker. */
    public void setView(ImageView view) {
        this.view = view;
        view.setTag(this);
        view.setContentDescription("Marker " + position.latitude + "," + position.longitude);
        showIcon();
    }

    private void showIcon() {
        if (icon != null) {
            view.setImageBitmap(icon.bitmap);
        } else {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xFFE53935);
            view.setImageDrawable(dot);
        }
    }
}
