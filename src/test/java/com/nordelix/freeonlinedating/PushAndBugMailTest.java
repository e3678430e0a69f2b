package com.nordelix.freeonlinedating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushAndBugMailTest {
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screen.freshStart();
        Screen.save(Screen.user("me", "Max", "male", 30, "Moscow"));
        main = Screen.signedIn("me");
    }

    @Test
    public void pushStartedAndTagged() {
        assertNotNull(OneSignal.getDeviceState()); // null until initWithContext
        // Offline, the SDK queues the tag and says so.
        assertTrue(ShadowLog.getLogsForTag("OneSignal").stream().anyMatch(l -> l.msg.contains("sendTag()")));
    }

    @Test
    public void profileWithoutLoginSendsBugMail() {
        main.findViewById(R.id.navigation_home).performClick();
        Screen.idle();
        Screen.installMailApp(main);
        MainActivity.myModel.setLogin(null);
        shadowOf(main).clickMenuItem(R.id.action_hide_profile);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:", sent.getDataString());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("HomeFragment"));
    }
}
