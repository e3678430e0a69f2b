package com.nordelix.freeonlinedating;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.FirebaseDatabase;
import com.nordelix.freeonlinedating.models.DialogModel;
import com.nordelix.freeonlinedating.models.UserModel;
import com.nordelix.freeonlinedating.ui.favorites.FavoritesFragment;
import com.nordelix.freeonlinedating.ui.home.HomeFragment;
import com.nordelix.freeonlinedating.ui.messages.MessagesFragment;
import com.nordelix.freeonlinedating.ui.searching.SearchingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        Screen.freshStart();
        MainActivity.filteredUnreadMessages.clear();
    }

    @Test
    public void bottomNavigation() {
        Screen.save(Screen.user("ann", "Ann", "woman", 25, "Moscow"));
        MainActivity main = Screen.signedIn("ann");
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        int[] items = {R.id.navigation_messages, R.id.navigation_favorites, R.id.navigation_home, R.id.navigation_searching};
        Class<?>[] tabs = {MessagesFragment.class, FavoritesFragment.class, HomeFragment.class, SearchingFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.findViewById(items[i]).performClick();
            Screen.idle();
            Fragment shown = ((NavHostFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                    .getChildFragmentManager().getPrimaryNavigationFragment();
            assertTrue(tabs[i].isInstance(shown) && shown.isVisible());
        }
    }

    @Test
    public void unreadBadge() {
        Screen.save(Screen.user("bob", "Bob", "man", 30, "Moscow"));
        Screen.save(Screen.user("cid", "Cid", "man", 31, "Moscow"));
        UserModel amy = Screen.user("amy", "Amy", "woman", 25, "Moscow");
        amy.setDialogs(new ArrayList<>(Arrays.asList(dialog("d1", "bob", "m1", "m2"), dialog("d2", "cid", "m3"),
                dialog("d3", "cid"))));
        Screen.save(amy);
        assertEquals("2", badge(Screen.signedIn("amy")));
    }

    @Test
    public void ownOldFormatRecordStaysSignedIn() {
        Screen.save(Screen.user("oda", "Oda", "woman", 25, "Moscow"));
        FirebaseDatabase.getInstance().getReference("users/oda/distance").setValue("12.5");
        MainActivity main = Screen.signedIn("oda");
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_view).getVisibility());
        assertEquals("secret", Screen.read("users/oda", UserModel.class).getPassword());
    }

    @Test
    public void blockedAccount() {
        UserModel ada = Screen.user("ada", "Ada", "woman", 25, "Moscow");
        ada.setBlocked(true);
        Screen.save(ada);
        MainActivity main = Screen.signedIn("ada");
        assertEquals(Collections.singletonList(main.getString(R.string.account_blocked)),
                Screen.texts(main.findViewById(android.R.id.content)));
        assertEquals(View.GONE, main.findViewById(R.id.nav_view).getVisibility());
    }

    @Test
    public void pauseSavesOffline() {
        Screen.save(Screen.user("ava", "Ava", "woman", 25, "Moscow"));
        MainActivity main = Screen.signedIn("ava");
        FirebaseDatabase.getInstance().getReference("users/ava/lastSeen").setValue("long ago");
        Screen.idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Screen.idle();
        UserModel ava = Screen.read("users/ava", UserModel.class);
        assertFalse(ava.isOnline());
        assertTrue(ava.getLastSeen().matches("\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void badgeDropsGoneInterlocutor() {
        Screen.save(Screen.user("bob", "Bob", "man", 30, "Moscow"));
        UserModel eve = Screen.user("eve", "Eve", "woman", 25, "Moscow");
        eve.setDialogs(new ArrayList<>(Arrays.asList(dialog("d1", "bob", "m1"), dialog("d2", "gone", "m2"))));
        Screen.save(eve);
        assertEquals("1", badge(Screen.signedIn("eve")));
    }

    private static DialogModel dialog(String id, String with, String... unread) {
        return Screen.dialog(id, with, with, "Hi", "01.02.24 10:00:00", unread);
    }

    private static String badge(MainActivity main) {
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        TextView count = ((BottomNavigationMenuView) nav.getChildAt(0)).getChildAt(1).findViewById(R.id.tvCount);
        return count == null ? null : count.getText().toString();
    }
}
