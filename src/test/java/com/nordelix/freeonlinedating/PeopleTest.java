package com.nordelix.freeonlinedating;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nordelix.freeonlinedating.models.UserModel;
import com.nordelix.freeonlinedating.ui.favorites.FavoritesFragment;
import com.nordelix.freeonlinedating.ui.searching.MapsFragment;
import com.nordelix.freeonlinedating.ui.searching.SearchingFragment;

import io.apptik.widget.MultiSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    static final String GPS_OFF = "Location is turned off. Turn it on to see people near you.";
    static final String[] LOGINS = {"a20", "b30", "c19", "d31", "e_man", "f_offline", "g_kazan", "h_nophoto", "i_hidden", "j_blocked"};
    static final int[] AGES = {20, 30, 19, 31, 25, 25, 25, 25, 25, 25};
    static final int[] NORTH = {5, 1, 7, 3, 9, 0, 8, 2, 6, 4};

    @Before
    public void setUp() throws Exception {
        Screen.freshStart();
        SearchingFragment.gender = FavoritesFragment.gender = "";
        SearchingFragment.onlyOnline = FavoritesFragment.onlyOnline = false;
        SearchingFragment.onlyWithPhoto = FavoritesFragment.onlyWithPhoto = true;
        SearchingFragment.onlyMyCity = FavoritesFragment.onlyMyCity = true;
        SearchingFragment.min = FavoritesFragment.min = 18;
        SearchingFragment.max = FavoritesFragment.max = 100;
        MapsFragment.latitude = MapsFragment.longitude = 0;
        MapsFragment.permissionsIsGranted = false;
        gps(false);
        Screen.save(u("me", "man", 40, "Moscow", 55.75));
    }

    /** Online, with photo, exactly age years old (Screen.user makes one a year older). */
    static UserModel u(String login, String gender, int age, String city, double lat) {
        UserModel u = Screen.user(login, login, gender, age, city);
        u.setBirthYear(Calendar.getInstance().get(Calendar.YEAR) - age);
        u.setOnline(true);
        u.setLatitude(lat);
        u.setLongitude(37.62);
        return u;
    }

    /** Woman, online, Moscow, with photo, aged 20..30: a20 and b30; each other record fails one rule. */
    static void records() {
        for (int i = 0; i < LOGINS.length; i++) {
            UserModel r = u(LOGINS[i], i == 4 ? "man" : "woman", AGES[i], i == 6 ? "Kazan" : "Moscow", 55.76 + NORTH[i] * 0.01);
            r.setOnline(i != 5);
            if (i == 7) r.setPhotoUrl(null);
            r.setHidden(i == 8);
            r.setBlocked(i == 9);
            Screen.save(r);
        }
    }

    static void strictFilters() {
        SearchingFragment.gender = FavoritesFragment.gender = "woman";
        SearchingFragment.onlyOnline = FavoritesFragment.onlyOnline = true;
        SearchingFragment.min = FavoritesFragment.min = 20;
        SearchingFragment.max = FavoritesFragment.max = 30;
    }

    static LocationManager lm() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void gps(boolean on) {
        shadowOf(lm()).setProviderEnabled(GPS_PROVIDER, on);
    }

    static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        gps(true);
    }

    static void fix(double lat, double lng) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm()).simulateLocation(l);
        Screen.idle();
    }

    static Object db(String path) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) {
                out[0] = s.getValue();
            }

            public void onCancelled(DatabaseError e) {
            }
        });
        Screen.idle();
        return out[0];
    }

    /** Logins of the shown grid, in order: each item's ivUser tapped, the profile it opens read. */
    static List<String> grid(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        if (rv.getAdapter() == null) return out;
        rv.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 900, 9000);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivUser).performClick();
            out.add(ProfileActivity.userModel.getLogin());
        }
        return out;
    }

    /** Logins the map's markers open when tapped; each marker opens the user at its place, once. */
    static Set<String> markers(Activity a) {
        ArrayList<View> views = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(views, "Marker", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        Set<String> out = new TreeSet<>();
        for (View v : views) {
            v.performClick();
            assertTrue(v.getContentDescription().toString().startsWith("Marker " + ProfileActivity.userModel.getLatitude() + ","));
            assertTrue(out.add(ProfileActivity.userModel.getLogin()));
        }
        return out;
    }

    static Dialog dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && Screen.texts(d.getWindow().getDecorView()).contains(text)) return d;
        return null;
    }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.idle();
    }

    static String opened(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void peopleListNearestFirstWithoutSelfHiddenBlocked() {
        records();
        MainActivity a = Screen.signedIn("me");
        assertEquals(Arrays.asList("f_offline", "b30", "d31", "a20", "c19", "e_man"), grid(a));
        assertEquals(ProfileActivity.class.getName(), opened(a));
    }

    @Test
    public void mapSavesOwnPositionAndMarkersOpenProfiles() {
        allowLocation();
        Screen.save(u("near", "woman", 25, "Moscow", 55.76));
        Screen.save(u("far", "man", 25, "Moscow", 56.0));
        Screen.save(u("kazan", "woman", 25, "Kazan", 55.77));
        Screen.save(u("nowhere", "woman", 25, "Moscow", 0));
        MainActivity a = Screen.signedIn("me");
        fix(55.7, 37.5);
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        Screen.idle();
        assertEquals(55.7, db("users/me/latitude"));
        assertEquals(37.5, db("users/me/longitude"));
        assertEquals(new TreeSet<>(Arrays.asList("far", "near")), markers(a));
        assertEquals(ProfileActivity.class.getName(), opened(a));
    }

    @Test
    public void gpsOffAsksThenPermissionResultPlacesMarkers() {
        Screen.save(u("old", "woman", 25, "Moscow", 55.76));
        UserModel hidden = u("hidden", "woman", 25, "Moscow", 55.77);
        hidden.setHidden(true);
        Screen.save(hidden);
        Screen.save(u("kazan", "woman", 25, "Kazan", 55.78));
        FirebaseDatabase.getInstance().getReference("users/old/distance").setValue("12.5");
        MainActivity a = Screen.signedIn("me");
        ((AlertDialog) dialog(GPS_OFF)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.idle();
        assertEquals(99, shadowOf(a).getLastRequestedPermission().requestCode);
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) started.add(i.getAction());
        assertTrue(started.contains(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        allowLocation();
        a.onRequestPermissionsResult(99, new String[]{ACCESS_FINE_LOCATION}, new int[]{0});
        fix(55.7, 37.5);
        assertEquals(55.7, db("users/me/latitude"));
        assertEquals(Collections.singleton("old"), markers(a));
        fix(55.71, 37.5);
        assertEquals(Collections.singleton("old"), markers(a));
        // Left with Back: the position is no longer followed.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        fix(56.0, 37.5);
        assertEquals(55.71, db("users/me/latitude"));
    }

    @Test
    public void searchingFilterOkReloadsList() throws Exception {
        UserModel w = u("w_kazan", "woman", 25, "Kazan", 55.8);
        w.setPhotoUrl(null);
        Screen.save(w);
        Screen.save(u("w_moscow", "woman", 40, "Moscow", 55.9));
        Screen.save(u("m", "man", 25, "Kazan", 55.8));
        UserModel off = u("w_off", "woman", 25, "Kazan", 55.8);
        off.setOnline(false);
        Screen.save(off);
        Screen.save(u("w_old", "woman", 41, "Kazan", 55.8));
        MainActivity a = Screen.signedIn("me");
        assertEquals(Arrays.asList("w_moscow"), grid(a));
        int listeners = Screen.listeners();
        a.findViewById(R.id.ivFilter).performClick();
        Screen.idle();
        View f = Screen.top(a);
        for (int id : new int[]{R.id.radioButtonWomen, R.id.radioButtonOnline, R.id.radioButtonAll2, R.id.radioButtonAll3})
            f.findViewById(id).performClick();
        MultiSlider s = f.findViewById(R.id.range_slider5);
        s.getThumb(0).setValue(25);
        s.getThumb(1).setValue(40);
        assertTrue(Screen.texts(f).contains(a.getString(R.string.range, 25, 40)));
        ok();
        assertEquals(Arrays.asList("w_kazan", "w_moscow"), grid(a));
        assertEquals(listeners, Screen.listeners()); // the replaced list's listener went with it
    }

    @Test
    public void adShowsWhenSearchingOpensAndTapCloses() {
        MainActivity a = Screen.signedIn("me");
        Dialog ad = dialog("Ad");
        ArrayList<View> views = new ArrayList<>();
        ad.getWindow().getDecorView().findViewsWithText(views, "Ad", View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        Screen.idle();
        assertFalse(ad.isShowing());
    }

    @Test
    public void favoritesGridThroughFilterAndOkReloads() {
        UserModel me = u("me", "man", 40, "Moscow", 55.75);
        me.setFavoritesIds(new ArrayList<>(Arrays.asList("f1", "f2", "kazan")));
        Screen.save(me);
        Screen.save(u("f1", "woman", 25, "Moscow", 55.9));
        Screen.save(u("f2", "woman", 25, "Moscow", 55.8));
        FirebaseDatabase.getInstance().getReference("users/f2/distance").setValue("12.5"); // old format
        Screen.save(u("kazan", "woman", 25, "Kazan", 55.8));
        Screen.save(u("other", "woman", 25, "Moscow", 55.8));
        MainActivity a = Screen.signedIn("me");
        a.findViewById(R.id.navigation_favorites).performClick();
        Screen.idle();
        assertEquals(Arrays.asList("f1", "f2"), grid(a));
        a.findViewById(R.id.ivFilter).performClick();
        Screen.idle();
        Screen.top(a).findViewById(R.id.radioButtonAll2).performClick();
        ok();
        assertEquals(Arrays.asList("f1", "f2", "kazan"), grid(a));
        a.findViewById(R.id.ivFilter).performClick();
        Screen.idle();
        Screen.top(a).findViewById(R.id.radioButtonMen).performClick();
        ok();
        assertEquals(Collections.emptyList(), grid(a));
    }

    @Test
    public void oldFormatRecordIsListedAndMapped() {
        allowLocation();
        Screen.save(u("old", "woman", 25, "Moscow", 55.76));
        FirebaseDatabase.getInstance().getReference("users/old/distance").setValue("12.5");
        MainActivity a = Screen.signedIn("me");
        fix(55.7, 37.5);
        assertEquals(Arrays.asList("old"), grid(a));
        assertEquals(Collections.singleton("old"), markers(a));
    }

    @Test
    public void peopleListFilters() {
        records();
        strictFilters();
        assertEquals(Arrays.asList("b30", "a20"), grid(Screen.signedIn("me")));
    }

    @Test
    public void mapFilters() {
        records();
        strictFilters();
        allowLocation();
        MainActivity a = Screen.signedIn("me");
        fix(55.7, 37.5);
        assertEquals(new TreeSet<>(Arrays.asList("a20", "b30")), markers(a));
        Screen.save(u("a1", "woman", 25, "Moscow", 55.9));
        fix(55.71, 37.5);
        assertEquals(new TreeSet<>(Arrays.asList("a1", "a20", "b30")), markers(a));
        a.findViewById(R.id.ivFilter).performClick(); // OK rebuilds the tabs: a new map
        Screen.idle();
        ok();
        fix(55.72, 37.5);
        assertEquals(new TreeSet<>(Arrays.asList("a1", "a20", "b30")), markers(a));
    }

    @Test
    public void favoritesFilters() {
        records();
        strictFilters();
        UserModel me = u("me", "man", 40, "Moscow", 55.75);
        me.setFavoritesIds(new ArrayList<>(Arrays.asList(LOGINS).subList(0, 8)));
        Screen.save(me);
        MainActivity a = Screen.signedIn("me");
        a.findViewById(R.id.navigation_favorites).performClick();
        Screen.idle();
        assertEquals(Arrays.asList("a20", "b30"), grid(a));
    }
}
