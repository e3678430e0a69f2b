// Stand-in for Google Play services fused location (needs the device's Play services app, not here): answers from the device's LocationManager GPS provider, on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    /** Delivers the last known GPS position (if any) at once, then each new one; the looper argument is unused. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) new Handler(Looper.getMainLooper()).post(() -> callback.onLocationResult(new LocationResult(last)));
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                location -> callback.onLocationResult(new LocationResult(location)), Looper.getMainLooper());
        return Tasks.forResult(null);
    }
}
