// Stand-in for Google Play services fused location (needs the device's Play services app, not here): how often to ask for positions (unused: updates come as the GPS provider gives them).
package com.google.android.gms.location;

public class LocationRequest {
    public LocationRequest() {
    }
}
