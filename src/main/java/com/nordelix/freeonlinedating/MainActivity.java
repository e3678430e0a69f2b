package com.nordelix.freeonlinedating;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.onesignal.OneSignal;
import com.nordelix.freeonlinedating.models.AvatarUploadingModel;
import com.nordelix.freeonlinedating.models.DialogModel;
import com.nordelix.freeonlinedating.models.OldUserModel;
import com.nordelix.freeonlinedating.models.UserModel;
import com.nordelix.freeonlinedating.ui.searching.MapsFragment;

import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.khirr.android.privacypolicy.PrivacyPolicyDialog;

public class MainActivity extends AppCompatActivity {
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    private StorageReference mStorageRef;
    public static String username;
    public static DatabaseReference usersRef;
    public static DatabaseReference new_avatars;
    public static ArrayList<String> filteredUnreadMessages = new ArrayList<>();
    BottomNavigationView navView;
    View nav_host_fragment;
    AlertDialog uploadAlertDialog;
    PrefManager prefManager;
    ProgressDialog progressDialog;
    public static UserModel myModel = new UserModel();
    TextView tvBlocked;
    private boolean contentSettled = false;
    private LocationCallback locationCallback;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration.language = Locale.getDefault().getLanguage();
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        usersRef = database.getReference("users");
        new_avatars = database.getReference("new_avatars");
        prefManager = new PrefManager(this);
        mStorageRef = FirebaseStorage.getInstance("gs://your-firebase-bucket").getReference();
        showPrivacyPolicyDialog();
    }

    private void setUnreadDialogsCount() {
        filteredUnreadMessages.clear();
        for (DialogModel dialogModel : myModel.getDialogs()) {
            if (dialogModel.getUnreadMessages() != null) {
                if (!filteredUnreadMessages.contains(dialogModel.getDialogId()))
                    filteredUnreadMessages.add(dialogModel.getDialogId());
                if (navView != null) setMenuCounter(filteredUnreadMessages.size());
                dropUnreadOfMissingInterlocutor(dialogModel.getInterlocutorId(), dialogModel.getDialogId());
            }
        }
    }

    // Drops the unread dialog from the counter when the interlocutor no longer exists
    private void dropUnreadOfMissingInterlocutor(String interlocutorId, final String dialogId) {
        usersRef.child(interlocutorId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (!snapshot.exists()) {
                    filteredUnreadMessages.remove(dialogId);
                    if (navView != null) setMenuCounter(filteredUnreadMessages.size());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void showPrivacyPolicyDialog() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this, "https://legal.example/document-a", "https://legal.example/document-b");
        dialog.addPoliceLine("This application uses a unique user identifier for advertising purposes, it is shared with third-party companies.");
        dialog.addPoliceLine("This application sends error reports, installation and send it to a server of the Fabric.io company to analyze and process it.");
        dialog.addPoliceLine("This application requires internet access and must collect the following information: Installed applications and history of installed applications, ip address, unique installation id, token to send notifications, version of the application, time zone and information about the language of the device.");
        dialog.addPoliceLine("All details about the use of data are available in our Privacy Policies, as well as all Terms of Service links below.");
        dialog.setOnClickListener(new PrivacyPolicyDialog.OnClickListener() {
            @Override
            public void onAccept(boolean isFirstTime) {
                signIn();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.show();
    }

    private void signIn() {
        if (prefManager.isLoggedIn()) {
            username = prefManager.getUsername();
            checkReg();
        } else {
            startActivity(new Intent(this, LaunchActivity.class));
            finish();
        }
    }

    private void initNavBottomView() {
        navView = findViewById(R.id.nav_view);
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(navView, navController);
    }

    View badge;

    private void setMenuCounter(int count) {
        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) navView.getChildAt(0);
        BottomNavigationItemView v = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);
        if (badge != null) v.removeView(badge);
        badge = LayoutInflater.from(this)
                .inflate(R.layout.custom_cart_item_layout, navView, false);
        TextView txt = badge.findViewById(R.id.tvCount);
        txt.setText(String.valueOf(count));
        if (count > 0) v.addView(badge);
    }

    @Override
    public void onPause() {
        if (username != null) {
            myModel.setOnline(false);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
            Date date = Calendar.getInstance().getTime();
            myModel.setLastSeen(dateFormat.format(date));
            if (myModel.getLogin() == null) {
                BugReporter.sendReportMail(this, MainActivity.class.getName(), "onPause, line 277");
            } else
                usersRef.child(username).setValue(myModel);
        }
        super.onPause();
    }

    private void checkReg() {
        username = prefManager.getUsername();

        usersRef.child(username).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (isDestroyed()) return; // the listener outlives an activity that was recreated
                if (snapshot.exists()) {
                    try {
                        myModel = snapshot.getValue(UserModel.class);
                        if (!myModel.getPassword().equals(prefManager.getPassword())) {
                            startActivity(new Intent(MainActivity.this, LaunchActivity.class));
                            return;
                        } else {
                            if (myModel.getDialogs() != null) setUnreadDialogsCount();
                            if (navView != null) {
                                System.out.println("navView");
                                initNavBottomView();
                                setMenuCounter(filteredUnreadMessages.size());
                            }
                        }
                    } catch (DatabaseException e) {
                        OldUserModel oldUserModel = snapshot.getValue(OldUserModel.class);
                        myModel = UserModelConverter.getUserModelByOld(oldUserModel);
                    }
                    if (myModel.getLogin() != null) {
                        OneSignal.sendTag("User_ID", myModel.getLogin());
                        username = snapshot.getKey();
                        if (!contentSettled) {
                            setContentView(R.layout.activity_main);
                            contentSettled = true;
                            myModel.setOnline(true);

                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
                            Date date = Calendar.getInstance().getTime();
                            myModel.setLastSeen(dateFormat.format(date));


                            if (myModel.getLogin() == null)
                                BugReporter.sendReportMail(MainActivity.this, MainActivity.class.getName(), "checkReg, line 317");
                            else usersRef.child(username).setValue(myModel);
                        }

                        if (myModel.isBlocked()) {
                            tvBlocked = findViewById(R.id.tvBlocked);
                            nav_host_fragment = findViewById(R.id.nav_host_fragment);
                            navView = findViewById(R.id.nav_view);
                            tvBlocked.setVisibility(View.VISIBLE);
                            nav_host_fragment.setVisibility(View.GONE);
                            navView.setVisibility(View.GONE);
                        } else {
                            initNavBottomView();
                            setMenuCounter(filteredUnreadMessages.size());
                        }

                        // True when there is no approved photo and the last uploaded avatar was rejected
                        boolean status;
                        if (myModel.getPhotoUrl() == null && myModel.getAvatarsHistory() != null) {
                            ArrayList<AvatarUploadingModel> avatarUploadingModelArrayList = myModel.getAvatarsHistory();
                            AvatarUploadingModel avatarUploadingModel =
                                    avatarUploadingModelArrayList.get(myModel.getAvatarsHistory().size() - 1);
                            status = avatarUploadingModel.getStatus()
                                    .equals("Отклонено");
                        } else status = false;

                        if (myModel.getNewPhotoUrl() == null || status) {
                            if (uploadAlertDialog == null) uploadAvatar();
                        }

                    } else {
                        startActivity(new Intent(MainActivity.this, LaunchActivity.class));
                    }
                } else {
                    startActivity(new Intent(MainActivity.this, LaunchActivity.class));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void uploadAvatar() {
        View uploadView = getLayoutInflater().inflate(R.layout.upload_avatar_dialog, null);

        Button btnUpload = uploadView.findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ImageSelectActivity.class);
                intent.putExtra("flag_compress", true);
                intent.putExtra("flag_camera", true);
                intent.putExtra("flag_gallery", true);
                startActivityForResult(intent, 9917);
            }
        });

        uploadAlertDialog = new AlertDialog.Builder(this)
                .setView(uploadView)
                .setMessage(R.string.photo_with_face_required)
                .create();
        uploadAlertDialog.setCancelable(false);
        uploadAlertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //If the result is OK and request code is 9917
        if (resultCode == RESULT_OK && requestCode == 9917) {
            //Getting the selected file from a result intent
            String filePath = data.getStringExtra("result_file_path");
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

            byte[] thumbnailBytes = baos.toByteArray(); //get array of bytes
            upload(thumbnailBytes, fileName);
        }
    }

    public void upload(byte[] bytes, String fileName) {
        initProgressDialog();

        System.out.println(Constants.URL_FOR_UPLOAD);
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST, Constants.URL_FOR_UPLOAD, response -> {
            String filename = new String(response.data);
            myModel.setNewPhotoUrl(filename);
            AvatarUploadingModel uploadingModel = new AvatarUploadingModel();

            ArrayList<AvatarUploadingModel> avatarUploadingModels = myModel.getAvatarsHistory();
            if (avatarUploadingModels == null) avatarUploadingModels = new ArrayList<>();

            uploadingModel.setPhotoUrl(filename);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm");
            Date date = Calendar.getInstance().getTime();
            uploadingModel.setTime(dateFormat.format(date));
            uploadingModel.setStatus("На модерации");
            avatarUploadingModels.add(uploadingModel);
            myModel.setAvatarsHistory(avatarUploadingModels);

            if (myModel.getLogin() == null)
                BugReporter.sendReportMail(this, MainActivity.class.getName(), "uploadFileInFireBaseStorage, line 415");
            usersRef.child(username).setValue(myModel);
            new_avatars.child(myModel.getLogin()).setValue(myModel.getLogin());
            Toast.makeText(this, getString(R.string.photo_sent_to_moder), Toast.LENGTH_SHORT).show();
            progressDialog.cancel();

            if (uploadAlertDialog != null) uploadAlertDialog.cancel();
            progressDialog.cancel();
        }, error -> {
            progressDialog.cancel();
            Toast.makeText(this, "Upload failed", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("upload_file", new DataPart(fileName, bytes));
                return params;
            }
        };

        if (queue == null) queue = Volley.newRequestQueue(this);
        queue.add(multipartRequest);
    }

    @Override
    protected void onDestroy() {
        if (locationCallback != null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        if (queue != null) queue.stop();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MapsFragment.MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults.length > 0) {
                callPositionRequest();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void callPositionRequest() {
        LocationRequest mLocationRequest = new LocationRequest();
        if (checkLocationPermission() && MapsFragment.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    MapsFragment.latitude = locationResult.getLastLocation().getLatitude();
                    MapsFragment.longitude = locationResult.getLastLocation().getLongitude();

                    myModel.setLatitude(MapsFragment.latitude);
                    myModel.setLongitude(MapsFragment.longitude);
                    if (myModel.getLogin() == null)
                        BugReporter.sendReportMail(MainActivity.this, MainActivity.class.getName(), "callPositionRequest, line 453");
                    usersRef.child(username).setValue(myModel);
                    if (MapsFragment.mMap != null) {
                        configureMap();
                    }
                }
            }, null);
        }
    }

    private void configureMap() {
        LatLng latLng = new LatLng(MapsFragment.latitude, MapsFragment.longitude);
        MapsFragment.mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        MapsFragment.mMap.setMyLocationEnabled(true);
        MapsFragment.mMap.animateCamera(CameraUpdateFactory.zoomTo(13));
        getUsers();
    }

    private void getUsers() {
        MapsFragment.users = new ArrayList<>();
        if (MapsFragment.usersListener != null) usersRef.removeEventListener(MapsFragment.usersListener);
        MapsFragment.mMap.clear();
        MapsFragment.usersListener = usersRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, String previousChildName) {
                UserModel userModel;
                try {
                    userModel = snapshot.getValue(UserModel.class);
                } catch (DatabaseException e) {
                    OldUserModel oldUserModel = snapshot.getValue(OldUserModel.class);
                    userModel = UserModelConverter.getUserModelByOld(oldUserModel);
                }
                if (userModel.getLogin() != null && !userModel.isBlocked() && !userModel.isHidden()
                        && userModel.getLatitude() != 0 && userModel.getLongitude() != 0 && !userModel.getLogin().equals(myModel.getLogin())
                        && MapsFragment.correspondToFilterRequirements(userModel)) {
                    MapsFragment.users.add(userModel);
                    LatLng position = new LatLng(userModel.getLatitude(), userModel.getLongitude());
                    Marker marker = MapsFragment.mMap.addMarker(new MarkerOptions()
                            .position(position));
                    if (!userModel.isOnline())
                        marker.setIcon(vectorToBitmap(R.drawable.ic_location));
                    marker.setTag(MapsFragment.users.size() - 1);
                    MapsFragment.mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            ProfileActivity.userModel = MapsFragment.users.get((Integer) marker.getTag());
                            startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                            return true;
                        }
                    });
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private BitmapDescriptor vectorToBitmap(int vectorDrawableResourceId) {
        Drawable vectorDrawable = ResourcesCompat.getDrawable(
                getResources(), vectorDrawableResourceId, null
        );


        Bitmap bitmap = Bitmap.createBitmap(
                vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );


        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private boolean checkLocationPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Uploading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
