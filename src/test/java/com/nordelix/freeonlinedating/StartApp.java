package com.nordelix.freeonlinedating;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: MainActivity launched as Android's launcher would, with the stub server running;
 * prints what the top window shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Screen.freshStart();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.idle();
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===");
        for (String text : Screen.texts(Screen.top(activity))) System.out.println(text);
    }
}
