package com.nordelix.freeonlinedating;

import static com.nordelix.freeonlinedating.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.SupportMapFragment;
import com.nordelix.freeonlinedating.models.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static Intent tap(ProfileActivity p, int id) {
        p.findViewById(id).performClick();
        idle();
        return shadowOf(p).getNextStartedActivity();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static UserModel stored() {
        return read("users/me", UserModel.class);
    }

    @Test
    public void otherProfileShownAndActedOn() throws Exception {
        freshStart();
        UserModel me = user("me", "Max", "male", 30, "Moscow"), ann = user("ann", "Ann", "female", 25, "Moscow");
        me.setLatitude(55.0);
        me.setLongitude(37.0);
        ann.setLatitude(55.0945); // 10.5 km north
        ann.setLongitude(37.0);
        ann.setLastSeen("01.02.24 10:00");
        ann.setVerified(true);
        save(me);
        save(ann);
        save(user("bob", "Bob", "male", 28, "Moscow"));
        signedIn("me");
        ProfileActivity.userModel = ann; // as a tap in the people list sets it
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        var texts = texts(p.getWindow().getDecorView());
        // Born on 1 January 26 years ago (user)
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
                "Ann, 26", "was online 01.02.24 10:00", "City: Moscow, 10 km from you")));
        assertTrue(p.findViewById(R.id.ivVerified).isShown());
        tap(p, R.id.messengerImageView);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.start_img).isShown());

        assertEquals(ChatActivity.class.getName(), tap(p, R.id.cvChat).getComponent().getClassName());
        assertSame(ann, ChatActivity.interlocutor);

        tap(p, R.id.rlFavorite);
        assertEquals(Arrays.asList("ann"), stored().getFavoritesIds());
        shadowOf(p).clickMenuItem(R.id.action_add_to_favorites);
        idle();
        assertNull(stored().getFavoritesIds());

        tap(p, R.id.rlLockAndUnlock);
        assertNull(stored().getBlackList());
        yes();
        assertEquals(Arrays.asList("ann"), stored().getBlackList());
        tap(p, R.id.rlLockAndUnlock);
        assertNull(stored().getBlackList());

        tap(p, R.id.tvReport);
        assertNull(read("reports", Object.class));
        yes();
        assertEquals("Inappropriate profile", read("reports/ann/me", String.class));

        Intent show = tap(p, R.id.rlShowLocation);
        UserLocationActivity map = Robolectric.buildActivity(UserLocationActivity.class, show).setup().get();
        idle();
        ArrayList<View> markers = new ArrayList<>();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getView()
                .findViewsWithText(markers, "Marker", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, markers.size());

        // A free_online_dating://<uid> link opens that profile; Back returns to Ann's.
        ProfileActivity link = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("free_online_dating://bob"))).setup().get();
        idle();
        assertTrue(texts(link.getWindow().getDecorView()).contains("Bob, 29"));
        link.onBackPressed();
        assertEquals("ann", ProfileActivity.userModel.getLogin());
        // The same link when no profile was open before.
        ProfileActivity.userModel = null;
        link = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("free_online_dating://bob"))).setup().get();
        idle();
        assertTrue(texts(link.getWindow().getDecorView()).contains("Bob, 29"));
    }
}
