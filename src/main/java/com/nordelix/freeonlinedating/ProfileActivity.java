/*
 * Shows another user's profile and lets the signed-in user chat with them, favorite or block them,
 * report them or view their location. The profile comes from the static userModel, which the
 * caller sets before launch. When the activity is opened with a data URI, it instead comes from a
 * Firebase lookup by uid that fills userModel and then builds the screen. The signed-in user's own
 * model lives in MainActivity.myModel, and each favorite or block toggle edits its lists and
 * writes the whole model to users/<MainActivity.username>. previousUserModel keeps one earlier
 * profile so back navigation can restore it.
 */
package com.nordelix.freeonlinedating;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.grum.geocalc.Coordinate;
import com.grum.geocalc.EarthCalc;
import com.grum.geocalc.Point;
import com.nordelix.freeonlinedating.models.DialogModel;
import com.nordelix.freeonlinedating.models.UserModel;

import de.hdodenhof.circleimageview.CircleImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import kr.co.prnd.readmore.ReadMoreTextView;

import org.json.JSONException;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Set by the launching screen before startActivity and read throughout, so it must be non-null
     * whenever setContent, the menu or a click handler runs.
     */
    public static UserModel userModel;
    /**
     * Эта перемення хранит в себе предыдущую модель пользователя,
     * в которую кто-то заходил. Это нужно для того, чтобы возвращаясь назад
     * по стеку, модель не терялась, и мы на находились в начальной активности.
     */
    public static UserModel previousUserModel;
    public static String userKey = "";

    public static CircleImageView circleImageView;
    private TextView tvName, tvCity;
    private TextView tvOnline;
    ReadMoreTextView tvDescription;
    private ImageView ivVerified;
    private ImageView ivFavorite;
    private ImageView ivLockAndUnlock;

    /**
     * Point at the users and reports nodes; they are assigned in onCreate before any lookup or
     * write uses them.
     */
    DatabaseReference usersRef, reportsRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        usersRef = firebaseDatabase.getReference("users");
        reportsRef = firebaseDatabase.getReference("reports");

        // A data URI means the screen was opened by a link. The scheme prefix is stripped to leave
        // the uid, and the layout is built only once the lookup returns.
        if (getIntent().getDataString() != null) {
            findUserById(getIntent().getDataString().replace("free_online_dating://", ""));
        }

        else {
            // Without a URI, the caller has already set userModel.
            setContent();
        }
    }

    private void setContent() {
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        //если пользователь попал в список заблокированных,
        //то мы убираем с экрана скроллвью и выводим сообщение о том,
        //что он в бане
        if (userModel.isBlocked()) {
            findViewById(R.id.scrollView).setVisibility(View.GONE);
            findViewById(R.id.tvBlocked).setVisibility(View.VISIBLE);
        }

        // initViews must run before setViews and the text setters below, because they use the
        // fields it fills.
        initViews();
        setViews();

        // The name text is white in night mode and black otherwise, which is checked through the
        // uiMode night mask.
        tvName.setTextColor((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES ? Color.WHITE : Color.BLACK);
        Calendar calendar = Calendar.getInstance();
        // Calendar treats the month argument as zero-based, so a stored birthMonth of 0 means
        // January; the age is then computed from this date.
        calendar.set(userModel.getBirthYear(), userModel.getBirthMonth(), userModel.getBirthDay());
        Date date = calendar.getTime();
        tvName.setText(userModel.getName() + ", " + AgeCalculator.calculateAge(date));
        if (userModel.isOnline()) {
            tvOnline.setTextColor(Color.GREEN);
            tvOnline.setText("Online");
        } else {
            tvOnline.setText(getString(R.string.was_online) + userModel.getLastSeen());
        }
        String city = getString(R.string.city) + userModel.getCity();
        // getDistance returns whole kilometres as text, or an empty string when either side has no
        // location. "0" (under 1000 m) shows the less-than-1 km text, and anything else appends,
        // for example, ", 12" plus the km-from-you text.
        if (!getDistance().isEmpty())
        {
            if (Integer.parseInt(getDistance()) < 1)
                city += getString(R.string.less_1km);
            else if (!getDistance().isEmpty())
                city += ", " + getDistance() + getString(R.string.km_from_you);
        }
        tvCity.setText(city);
        // The description view is forced visible only for this one fixed login; its text is still
        // set for every profile.
        if (userModel.getLogin().equals("2YDagLiyaofH1xtMbThyRG21cdc2"))
            tvDescription.setVisibility(View.VISIBLE);
        // The description is parsed as HTML and given LinkMovementMethod, so links inside it can
        // be tapped.
        tvDescription.setText(Html.fromHtml(userModel.getDescription()));
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        // Tapping the avatar opens the enlarged view only when a photo URL exists; otherwise no
        // click listener is set.
        if (userModel.getPhotoUrl() != null) {
            Glide.with(this)
                    .asBitmap()
                    .load(userModel.getPhotoUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                    .into(circleImageView);
            circleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    watchImage();
                }
            });
        }
        if (userModel.isVerified())
            ivVerified.setVisibility(View.VISIBLE);
    }

    /**
     * Queries users by their uid child and rebuilds the screen from the record delivered in
     * onChildAdded.
     */
    private void findUserById(String id) {
        usersRef.orderByChild("uid").equalTo(id).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                try {
                    // Keeps a copy of the profile shown so far so that onBackPressed can bring it
                    // back; the copy is null when nothing was shown yet.
                    previousUserModel = userModel == null ? null : userModel.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                userModel = dataSnapshot.getValue(UserModel.class);
                // Detaching after the first match stops later additions from rebuilding the screen
                // again.
                usersRef.orderByChild("uid").equalTo(id).removeEventListener(this);
                setContent();
                // onCreateOptionsMenu returned false while userModel was still null, so the menu
                // must be rebuilt now.
                invalidateOptionsMenu();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A cancelled query leaves no profile to show, so the activity closes.
                finish();
            }
        });
    }

    /**
     * Shows the full-size photo in a zoomable dialog; tapping the surrounding layout or touching
     * outside the dialog cancels it.
     */
    private void watchImage() {
        final Dialog dialog = new Dialog(this, R.style.edit_AlertDialog_style);
        dialog.setContentView(R.layout.image_dialog);
        ImageViewTouch startImg = dialog.findViewById(R.id.start_img);
        final LinearLayout place = dialog.findViewById(R.id.place);
        place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Glide.with(this)
                .load(userModel.getPhotoUrl())
                .apply(new RequestOptions().placeholder(R.drawable.progress_animation))
                .into(startImg);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        // Offsets the dialog window 40 pixels down at x 0 and applies the changed attributes.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.x = 0;
        wmlp.y = 40;

        dialog.onWindowAttributesChanged(wmlp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is shown until a lookup has filled userModel; invalidateOptionsMenu in
        // findUserById calls this method again.
        if (userModel == null) return false;
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        ArrayList<String> blackList = MainActivity.myModel.getBlackList();
        ArrayList<String> favoritesIds = MainActivity.myModel.getFavoritesIds();
        if (blackList != null && blackList.contains(userModel.getLogin())) {
            // Item positions come from profile_menu: 0 toggles favorites and 1 toggles blocking.
            // Their titles are switched to match the current lists.
            MenuItem item = menu.getItem(1);
            item.setTitle(R.string.unblock_user);
        }
        if (favoritesIds != null && favoritesIds.contains(userModel.getLogin())) {
            MenuItem item = menu.getItem(0);
            item.setTitle(R.string.delete_from_favorites);
        }
        // For a blocked account, items 1 and 2 are hidden, and item 0 stays only so that an
        // existing favorite can be removed.
        if (userModel.isBlocked()) {
            menu.getItem(1).setVisible(false);
            menu.getItem(2).setVisible(false);
            if (favoritesIds != null && favoritesIds.contains(userModel.getLogin())) {
                MenuItem item = menu.getItem(0);
                item.setTitle(R.string.delete_from_favorites);
            }
            else menu.getItem(0).setVisible(false);
        }
        return true;
    }

    private void setViews() {
        //устанавливаем иконку блокировки, если пользователь в чс
        ArrayList<String> blackList = MainActivity.myModel.getBlackList();
        //то же самое с избранным
        ArrayList<String> favorites = MainActivity.myModel.getFavoritesIds();
        if (blackList != null && blackList.contains(userModel.getLogin()))
            ivLockAndUnlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_locked));
        //то же самое с избранным
        if (favorites != null && favorites.contains(userModel.getLogin()))
            ivFavorite.setColorFilter(Color.YELLOW);
    }

    /**
     * Метод для получения расстояния между устройством и
     * просматриваемым профилем
     * @return дистанция между устройством и пользователем в километрах
     */
    private String getDistance() {
        // Both points need a non-zero latitude or longitude. A point at exactly (0, 0) counts as
        // having no location and yields an empty string.
        String distance;
        //высчитываем дистанцию между нами
        if (MainActivity.myModel.getLatitude() != 0 || MainActivity.myModel.getLongitude() != 0) {
            Point myPoint = Point.at
                    (Coordinate.fromDegrees(MainActivity.myModel.getLatitude()),
                            Coordinate.fromDegrees(MainActivity.myModel.getLongitude()));
            //если пользователь указал локацию, то есть не нулевые значения широты и долготы
            if (userModel.getLatitude() != 0
                    || userModel.getLongitude() != 0) {
                Point userPoint = Point.at
                        (Coordinate.fromDegrees(userModel.getLatitude()),
                                Coordinate.fromDegrees(userModel.getLongitude()));
                //переводим дистанцию из метров в километры
                distance = String.valueOf((int) EarthCalc.gcd.distance(userPoint, myPoint) / 1000);
            } else distance = "";
        } else distance = "";
        return distance;
    }

    /**
     * Click handler for the profile's cards. Each case acts on the shown userModel and on the
     * user's own MainActivity.myModel.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cvChat:
                //если список диалогов ещё пуст, то передаем пустой диалог.
                if (MainActivity.myModel.getDialogs() == null)
                    ChatActivity.dialogId = "";
                //в противном случае ищем диалог в списке
                else {
                    // A dialog id is the two logins joined in either order; for example, "a" and
                    // "b" give "ab" or "ba". Both orders are checked, and an empty id means no
                    // dialog exists yet.
                    if (dialogContains(MainActivity.myModel.getDialogs(),
                            MainActivity.myModel.getLogin() + userModel.getLogin()))
                        ChatActivity.dialogId = MainActivity.myModel.getLogin() + userModel.getLogin();
                    else {
                        if (dialogContains(MainActivity.myModel.getDialogs(),
                                userModel.getLogin() + MainActivity.myModel.getLogin()))
                            ChatActivity.dialogId = userModel.getLogin() + MainActivity.myModel.getLogin();
                        else ChatActivity.dialogId = "";
                    }
                }
                // ChatActivity reads the partner and the dialog id from these statics, so they are
                // set before it starts.
                ChatActivity.interlocutor = userModel;
                startActivity(new Intent(this, ChatActivity.class));
                break;
            case R.id.rlFavorite:
                ArrayList<String> favoritesIds = MainActivity.myModel.getFavoritesIds();
                if (favoritesIds == null)
                    favoritesIds = new ArrayList<>();
                //если избранное не содержит профиля, просматриваемого в данный момент
                if (!favoritesIds.contains(userModel.getLogin())) {
                    //добавляем
                    favoritesIds.add(userModel.getLogin());
                    ivFavorite.setColorFilter(Color.YELLOW);
                    //и закрашиваем звезду жёлтым
                }
                //в противном случае
                else {
                    //удаляем
                    favoritesIds.remove(userModel.getLogin());
                    ivFavorite.setColorFilter(Color.WHITE);
                    //и возвращаем звезде белый цвет
                }
                // The whole own model is written back under MainActivity.username. BugReporter
                // mails a report when the model has no login, and the write still happens.
                MainActivity.myModel.setFavoritesIds(favoritesIds);
                if (MainActivity.myModel.getLogin() == null)
                    BugReporter.sendReportMail(this, ProfileActivity.class.getName(), "onClick -> rlFavorite, line 298");
                usersRef.child(MainActivity.username).setValue(MainActivity.myModel);
                break;
            case R.id.rlLockAndUnlock:
                //если черный список не содержит ни одного пользователя,
                //то мы создаем его
                if (MainActivity.myModel.getBlackList() == null)
                    MainActivity.myModel.setBlackList(new ArrayList<String>());
                // Declared final so the confirmation callback can add to this same list, which is
                // the one stored on myModel.
                final ArrayList<String> blackList = MainActivity.myModel.getBlackList();
                //если чс не содержит профиля, просмариваемого в данный момент
                if (!blackList.contains(userModel.getLogin())) {
                    // Blocking asks for confirmation first, while unblocking in the else branch
                    // happens at once.
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(R.string.block_user_ask);
                    adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //добавляем
                            blackList.add(userModel.getLogin());
                            ivLockAndUnlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_locked));
                            MainActivity.myModel.setBlackList(blackList);
                            if (MainActivity.myModel.getLogin() == null) {
                                BugReporter.sendReportMail(ProfileActivity.this,
                                        ProfileActivity.class.getName(),
                                        "onClick -> rlLockAndUnlock, line 314");
                            }
                            usersRef.child(MainActivity.username).setValue(MainActivity.myModel);
                        }
                    });
                    adb.setNegativeButton(R.string.no, null);
                    adb.show();
                }
                //если же чс содержит в себе профиль, просматриваемый в данный момент,
                else {
                    blackList.remove(userModel.getLogin());
                    ivLockAndUnlock.setImageDrawable(getResources().getDrawable(R.drawable.ic_unlocked));
                    MainActivity.myModel.setBlackList(blackList);
                    if (MainActivity.myModel.getLogin() == null) {
                        BugReporter.sendReportMail(this,
                                ProfileActivity.class.getName(),
                                "onClick -> rlLockAndUnlock, line 326");
                    }
                    usersRef.child(MainActivity.username).setValue(MainActivity.myModel);
                }
                break;
            case R.id.tvReport:
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle(R.string.send_report_ask);
                adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored at reports/<reported login>/<reporter login>, so a repeated
                        // report from the same user overwrites the entry rather than adding
                        // another.
                        reportsRef.child(userModel.getLogin()).child(MainActivity.myModel.getLogin())
                                .setValue(getString(R.string.reason_for_complaint));
                        try {
                            // A notification goes to the admin target. A JSON error is only
                            // printed, and the stored report stays.
                            NotificationSender.sendNotification("admin", "admin", ProfileActivity.this,
                                    "Новая жалоба", null, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                adb.setNegativeButton(R.string.no, null);
                adb.show();
                break;
            case R.id.rlShowLocation:
                // UserLocationActivity reads these static coordinates in onMapReady, so they must
                // be set before it starts.
                UserLocationActivity.latitude = userModel.getLatitude();
                UserLocationActivity.longitude = userModel.getLongitude();
                startActivity(new Intent(this, UserLocationActivity.class));
                break;
        }
    }

    /**
     * Linear scan that compares each dialog's id for exact equality; an empty list gives false.
     */
    private boolean dialogContains(ArrayList<DialogModel> dialogList, String id) {
        for (DialogModel dialog : dialogList) {
            if (dialog.getDialogId().equals(id)) return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mirrors the card handlers in onClick, but it blocks without asking for confirmation and
        // updates the tapped item's title instead of the icons.
        super.onOptionsItemSelected(item);
        ArrayList<String> blackList;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_add_to_favorites:
                ArrayList<String> favoritesIds = MainActivity.myModel.getFavoritesIds();
                if (favoritesIds == null)
                    favoritesIds = new ArrayList<>();
                //если избранное не содержит профиля, просматриваемого в данный момент
                if (!favoritesIds.contains(userModel.getLogin())) {
                    //добавляем
                    favoritesIds.add(userModel.getLogin());
                    item.setTitle(R.string.delete_from_favorites);
                }
                //в противном случае
                else {
                    //удаляем
                    favoritesIds.remove(userModel.getLogin());
                    item.setTitle(R.string.add_to_favorites);
                }
                MainActivity.myModel.setFavoritesIds(favoritesIds);
                if (MainActivity.myModel.getLogin() == null)
                    BugReporter.sendReportMail(this, ProfileActivity.class.getName(), "onOptionsItemSelected -> action_add_to_favorites, line 384");
                usersRef.child(MainActivity.username).setValue(MainActivity.myModel);
                break;
            case R.id.action_ban:
                blackList = MainActivity.myModel.getBlackList();
                if (blackList == null)
                    blackList = new ArrayList<>();
                //если чс не содержит профиля, просмариваемого в данный момент
                if (!blackList.contains(userModel.getLogin())) {
                    //добавляем
                    blackList.add(userModel.getLogin());
                    item.setTitle(R.string.unblock_user);
                }
                //если же чс содержит в себе профиль, просматриваемый в данный момент,
                else {
                    blackList.remove(userModel.getLogin());
                    item.setTitle(R.string.block_user);
                }
                MainActivity.myModel.setBlackList(blackList);
                if (MainActivity.myModel.getLogin() == null)
                    BugReporter.sendReportMail(this, ProfileActivity.class.getName(), "onOptionsItemSelected -> action_ban, line 400");
                usersRef.child(MainActivity.username).setValue(MainActivity.myModel);
                break;
            // Same report write and admin notification as the tvReport card, but without asking
            // first.
            case R.id.action_report:
                reportsRef.child(userModel.getLogin()).child(MainActivity.myModel.getLogin())
                        .setValue(getString(R.string.reason_for_complaint));
                try {
                    NotificationSender.sendNotification("admin", "admin", this,
                            "Новая жалоба", null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

        // Returns true for every item, unknown ids included, after the superclass has also seen
        // it.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only one earlier profile is kept. After it is restored, previousUserModel is cleared, so
        // a further back step leaves userModel as it is.
        super.onBackPressed();

        //возвращаемся к предыдущей модели, если такая имеется.
        try {
            if (previousUserModel != null) {
                userModel = previousUserModel.clone();
                previousUserModel = null;
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after setContentView, because each lookup searches the inflated activity_profile
     * layout.
     */
    private void initViews() {
        tvName = findViewById(R.id.tvName);
        tvCity = findViewById(R.id.tvCity);
        tvOnline = findViewById(R.id.tvOnline);
        tvDescription = findViewById(R.id.tvDescription);
        circleImageView = findViewById(R.id.messengerImageView);
        ivVerified = findViewById(R.id.ivVerified);
        ivFavorite = findViewById(R.id.ivFavorite);
        ivLockAndUnlock = findViewById(R.id.ivLockAndUnlock);
    }
}
