/*
 * Shows other users on a map and keeps the device's location in the user's own record. Location
 * comes either from continuous updates started in onCreateView or from a one-off last-location
 * read when the pager shows this page. Each fix is stored in static fields and in the own model,
 * then written to the user's database node; if the map is ready, the fix also recentres the map
 * and rebuilds the user markers. The map and the first fix can arrive in either order, so
 * whichever comes second runs configureMap. Markers come from a child listener over all users,
 * filtered by the search settings held in SearchingFragment.
 */
package com.nordelix.freeonlinedating.ui.searching;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.grum.geocalc.Coordinate;
import com.grum.geocalc.EarthCalc;
import com.grum.geocalc.Point;
import com.nordelix.freeonlinedating.AgeCalculator;
import com.nordelix.freeonlinedating.BugReporter;
import com.nordelix.freeonlinedating.GpsUtils;
import com.nordelix.freeonlinedating.MainActivity;
import com.nordelix.freeonlinedating.ProfileActivity;
import com.nordelix.freeonlinedating.R;
import com.nordelix.freeonlinedating.UserModelConverter;
import com.nordelix.freeonlinedating.models.OldUserModel;
import com.nordelix.freeonlinedating.models.UserModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MapsFragment extends Fragment {

    /**
     * Static so the filter and the listeners can reach the users node; reassigned in each
     * onCreateView.
     */
    public static DatabaseReference usersRef;
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    /**
     * Latest device coordinates; a 0 in either one is treated as no fix yet.
     */
    public static double latitude, longitude;

    public static GoogleMap mMap;
    public static LocationManager locationManager;

    public static boolean permissionsIsGranted;

    /**
     * Accepted users in the order their markers were added; each marker's tag is its index in this
     * list.
     */
    public static ArrayList<UserModel> users = new ArrayList<>();

    // Fills users and the markers (here or in MainActivity); replaced with each new list.
    public static ChildEventListener usersListener;

    private LocationCallback locationCallback;

    TextView textView;

    /**
     * isStarted is set in onStart and checked together with isVisible before a location read.
     */
    Boolean isVisible = false, isStarted = false;


    private final OnMapReadyCallback callback = new OnMapReadyCallback() {

        @Override
        public void onMapReady(@NonNull GoogleMap googleMap) {

            // Stored statically, so the location callbacks that run later can reach the map.
            mMap = googleMap;

            // Without a fix yet, setup waits for the location callback, which calls configureMap
            // itself once mMap is set.
            if (latitude != 0 && longitude != 0) {
                configureMap();
            }
        }
    };

    private void configureMap() {
        LatLng location = new LatLng(latitude, longitude);

        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));

        // Without fine or coarse location permission, the camera has already moved, but the
        // location dot, the zoom and the user markers are skipped.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        // The zoom to level 13 is animated after the instant move, so the camera ends on the fix
        // at that level.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(13));

        // Each call starts a fresh users list and markers, and replaces the child listener.
        getUsers();
    }

    private BitmapDescriptor vectorToBitmap(@DrawableRes int id) {
        Drawable vectorDrawable = ResourcesCompat.getDrawable(getResources(), id, null);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // The GPS check runs before the location request, because callPositionRequest starts
        // updates only when the GPS provider is on.
        usersRef = FirebaseDatabase.getInstance().getReference("users");

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                new GpsUtils(getContext()).turnGPSOn();
            }
        }

        callPositionRequest();

        return inflater.inflate(R.layout.fragment_maps, container, false);
    }

    private void getUsers() {

        // A fresh list keeps marker tags in step with list indices, since mMap.clear removes every
        // old marker at the same time.
        users = new ArrayList<>();
        if (usersListener != null) usersRef.removeEventListener(usersListener);
        mMap.clear();

        usersListener = usersRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                UserModel userModel;
                // A record that fails to map onto UserModel is read in the old format and
                // converted instead.
                try {
                    userModel = snapshot.getValue(UserModel.class);
                } catch (DatabaseException e) {
                    userModel = UserModelConverter.getUserModelByOld(snapshot.getValue(OldUserModel.class));
                }

                // A user is shown only with a login and a non-zero position, when not blocked or
                // hidden, when not the current user, and when the search filters pass.
                if (userModel.getLogin() != null
                        && !userModel.isBlocked()
                        && userModel.getLatitude() != 0 && userModel.getLongitude() != 0
                        && !userModel.getLogin().equals(MainActivity.myModel.getLogin())
                        && !userModel.isHidden()
                        && correspondToFilterRequirements(userModel)) {

                    users.add(userModel);

                    LatLng latLng = new LatLng(userModel.getLatitude(), userModel.getLongitude());
                    // The marker starts with the default icon and takes the photo once Glide
                    // finishes.
                    Marker marker = mMap.addMarker(new MarkerOptions().position(latLng));

                    System.out.println(userModel.getPhotoUrl());

                    // The photo is cropped to a circle and sized to 70 by 70 pixels before it
                    // becomes the marker icon.
                    Glide.with(getContext())
                            .asBitmap()
                            .load(userModel.getPhotoUrl())
                            .circleCrop()
                            .override(70, 70)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(resource));
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });

                    // Tags the index just added; for example the third accepted user gets tag 2,
                    // and a click on that marker reads users.get(2).
                    marker.setTag(users.size() - 1);

                    // The map keeps one marker click listener, so each accepted user replaces it;
                    // every version reads the static users list by tag at click time.
                    mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker clickedMarker) {

                            // The profile screen takes its user from this static field, so it must
                            // be set before startActivity.
                            ProfileActivity.userModel = users.get((int) clickedMarker.getTag());

                            Intent intent = new Intent(getContext(), ProfileActivity.class);
                            startActivity(intent);

                            return true;
                        }
                    });
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    public static boolean correspondToFilterRequirements(UserModel userModel) {

        // The birth fields go straight into Calendar.set, so the stored month must follow
        // Calendar's own month numbering for the age to come out right.
        Calendar c = Calendar.getInstance();
        c.set(userModel.getBirthYear(), userModel.getBirthMonth(), userModel.getBirthDay());
        Date birthdayDate = c.getTime();

        int age = AgeCalculator.calculateAge(birthdayDate);
        String gender = userModel.getGender();
        boolean isOnline = userModel.isOnline();
        String city = userModel.getCity();
        boolean hasPhoto = userModel.getPhotoUrl() != null;

        // An empty gender filter accepts any gender; otherwise the genders must match exactly.
        if (!SearchingFragment.gender.equals(gender) && !SearchingFragment.gender.isEmpty()) {
            return false;
        }

        if (SearchingFragment.onlyOnline && !isOnline) {
            return false;
        }

        // The city check compares against the current user's own city, not a city typed into the
        // search.
        if (SearchingFragment.onlyMyCity && !MainActivity.myModel.getCity().equals(city)) {
            return false;
        }

        // Both age bounds are inclusive; with min 18 and max 30, ages 18 and 30 pass and 31 fails.
        if (!(age <= SearchingFragment.max && age >= SearchingFragment.min)) {
            return false;
        }

        if (SearchingFragment.onlyWithPhoto && !hasPhoto) {
            return false;
        }

        return true;
    }

    private void callPositionRequest() {
        FusedLocationProviderClient mFusedLocationClient;
        // A default LocationRequest is used, so the update interval and priority are the library's
        // defaults.
        final LocationRequest locationRequest = new LocationRequest();

        // Updates start only when fine location is already granted and the GPS provider is on;
        // otherwise no location arrives by this path.
        if (checkLocationPermission() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());
            // The callback is kept in locationCallback so that onDestroyView can stop these
            // updates.
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {

                            latitude = locationResult.getLastLocation().getLatitude();
                            longitude = locationResult.getLastLocation().getLongitude();

                            MainActivity.myModel.setLatitude(latitude);
                            MainActivity.myModel.setLongitude(longitude);

                            // When the own model has no login, a report is mailed, and the write
                            // below still goes ahead.
                            if (MainActivity.myModel.getLogin() == null) {
                                BugReporter.sendReportMail(getContext(),
                                        MapsFragment.class.getName(),
                                        "callPositionRequest, line 245");
                            }

                            // The whole own model is written, not only the coordinates.
                            usersRef.child(MainActivity.username).setValue(MainActivity.myModel);

                            // mMap is non-null only after onMapReady, so this covers the case
                            // where the fix arrives after the map.
                            if (MapsFragment.mMap != null) {
                                configureMap();
                            }
                        }
                    }, null);
        }
    }

    public boolean checkLocationPermission() {
        boolean result = false;
        // Asks only for fine location; when it is missing, this returns false at once and does not
        // wait for the user's answer.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            permissionsIsGranted = true;
            result = true;
        }
        return result;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map is a child fragment in this layout, and its ready callback fills mMap.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        if (mapFragment != null) {
            mapFragment.getMapAsync(callback);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the location updates and the user child listener, so neither keeps calling into
        // this fragment after its view is gone.
        if (locationCallback != null)
            LocationServices.getFusedLocationProviderClient(getContext()).removeLocationUpdates(locationCallback);
        if (usersListener != null) usersRef.removeEventListener(usersListener);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set once and never cleared here, so after the first start only visibility, permission
        // and GPS gate the location read.
        isStarted = true;
    }

    private String getDistance() {
        Coordinate lat = Coordinate.fromDegrees(latitude);
        Coordinate lng = Coordinate.fromDegrees(longitude);
        Point startingPoint = Point.at(lat, lng);


        Coordinate lat2 = Coordinate.fromDegrees(55.7522);
        Coordinate lng2 = Coordinate.fromDegrees(37.6156);

        Point endingPoint = Point.at(lat2, lng2);

        double distance = EarthCalc.gcd.distance(
                endingPoint, startingPoint);

        return String.valueOf(distance);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;

        // Reads the location only when the page has started, is visible, has permission and has
        // GPS on.
        if (isStarted && isVisible && permissionsIsGranted && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getCurrentLocation();

        }
    }

    private void getCurrentLocation() {
        FusedLocationProviderClient fusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(getContext());
        try {
            // getLastLocation may complete with a null result; then this method calls itself again
            // and issues a new request each time until a location comes back.
            fusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (task.getResult() == null) {
                                getCurrentLocation();

                            } else {
                                // Handled as in the update callback: store the fix, save the
                                // model, then reconfigure if the map exists.
                                latitude = task.getResult().getLatitude();
                                longitude = task.getResult().getLongitude();

                                MainActivity.myModel.setLatitude(latitude);
                                MainActivity.myModel.setLongitude(longitude);

                                if (MainActivity.myModel.getLogin() == null) {
                                    BugReporter.sendReportMail(getContext(),
                                            MapsFragment.class.getName(),
                                            "getCurrentLocation, line 333");
                                }

                                usersRef.child(MainActivity.username).setValue(MainActivity.myModel);

                                if (MapsFragment.mMap != null) {
                                    configureMap();
                                }
                            }
                        }
                    });
        }
        catch (SecurityException e)  {
            e.printStackTrace();
        }
    }
}
