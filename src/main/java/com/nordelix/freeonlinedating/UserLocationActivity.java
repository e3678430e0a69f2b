/*
 * Shows one map marker at the coordinates held in the static latitude and longitude, which
 * ProfileActivity sets before starting this activity. The map fragment loads asynchronously and
 * calls onMapReady, which places the marker and centres the camera on it.
 */
package com.nordelix.freeonlinedating;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class UserLocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    public static double latitude, longitude;

    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_location);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng position = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions().position(position));
        // Zoom level 17 is close enough to show individual streets around the marker.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17));
    }
}
