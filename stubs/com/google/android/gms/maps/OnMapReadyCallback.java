// Stand-in for Google Play services maps (needs the device's Play services app, not here): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
