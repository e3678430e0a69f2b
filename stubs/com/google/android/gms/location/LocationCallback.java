// Stand-in for Google Play services fused location (needs the device's Play services app, not here): told of new positions.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
