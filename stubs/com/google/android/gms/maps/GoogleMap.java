// Stand-in for Google Play services maps (needs the device's Play services app, not here): keeps the camera as plain state and shows each marker as a small view in the map fragment's layout.
package com.google.android.gms.maps;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean myLocationEnabled;
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private FrameLayout layout;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) cameraTarget = update.target;
        if (update.zoom != null) cameraZoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        if (layout != null) show(marker, markers.size() - 1);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        if (layout != null) layout.removeAllViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The fragment's view came (or went, with null): (re)builds the marker views. */
    void setLayout(FrameLayout layout) {
        this.layout = layout;
        if (layout != null) for (int i = 0; i < markers.size(); i++) show(markers.get(i), i);
    }

    // Markers sit in a grid of 32dp cells in the order they were added; a tap goes to the current listener.
    private void show(Marker marker, int index) {
        int size = (int) (32 * layout.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = index % 10 * size;
        params.topMargin = index / 10 * size;
        ImageView view = new ImageView(layout.getContext());
        marker.setView(view);
        view.setOnClickListener(v -> {
            if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
        });
        layout.addView(view, params);
    }
}
