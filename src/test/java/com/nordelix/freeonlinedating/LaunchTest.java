/*
 * Tests the start flow. The first MainActivity start shows a consent dialog: declining finishes
 * without starting anything, and accepting starts LaunchActivity and is remembered, so a later
 * start skips the dialog. On LaunchActivity, registration and sign-in are checked against the
 * stored user and the PrefManager session, along with the order of registration refusals. start()
 * and launch() build activities and idle, and started() takes the next started Intent.
 */
package com.nordelix.freeonlinedating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nordelix.freeonlinedating.models.UserModel;
import com.tsongkha.spinnerdatepicker.DatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String LAUNCH = LaunchActivity.class.getName(), MAIN = MainActivity.class.getName();

    @Before
    public void setUp() throws Exception {
        Screen.freshStart();
    }

    @Test
    public void consent() {
        MainActivity main = start();
        AlertDialog dialog = latest();
        View root = dialog.getWindow().getDecorView();
        int lines = 0;
        // Counts texts that begin with a bullet and a space; the dialog must show exactly four.
        for (String text : Screen.texts(root)) if (text.startsWith("\u2022 ")) lines++;
        assertEquals(4, lines);
        // Each link text carries a URLSpan whose target url() reads.
        assertEquals("https://legal.example/document-a", url(root, "Terms of Service"));
        assertEquals("https://legal.example/document-b", url(root, "Privacy Policy"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screen.idle();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Consent was declined, so the next start shows a new dialog, and accepting it starts
        // LaunchActivity.
        main = start();
        assertNotSame(dialog, latest());
        ok(latest());
        assertEquals(LAUNCH, started(main));
        assertTrue(main.isFinishing());

        // After consent, a further start shows no new dialog (the latest is the same one) and goes
        // straight to LaunchActivity.
        dialog = latest();
        main = start();
        assertSame(dialog, latest());
        assertEquals(LAUNCH, started(main));
    }

    @Test
    public void register() {
        LaunchActivity launch = launch();
        AlertDialog reg = openRegistration(launch);
        type(reg, R.id.etLogin, "kate");
        type(reg, R.id.etPassword, "pw1");
        type(reg, R.id.etName, "Kate");
        pickDate(reg, 1990, 4, 15);
        assertEquals("15.05.1990", ((TextView) reg.findViewById(R.id.tvDate)).getText().toString());
        reg.findViewById(R.id.radioButtonWoman).performClick();
        type(reg, R.id.tvCountry, "Russia");
        type(reg, R.id.autoCompleteTextView, "Moscow");
        type(reg, R.id.etDescription, "Hi there");
        ok(reg);

        UserModel u = Screen.read("users/kate", UserModel.class);
        // The month picked as 4 is stored as 4, and shown as "05" above.
        assertEquals("kate pw1 Kate 1990.4.15 woman Russia Moscow Hi there",
                u.getLogin() + " " + u.getPassword() + " " + u.getName() + " " + u.getBirthYear() + "."
                        + u.getBirthMonth() + "." + u.getBirthDay() + " " + u.getGender() + " " + u.getCountry()
                        + " " + u.getCity() + " " + u.getDescription());
        // Registration stores a logged-in session with the login and password.
        assertEquals("true kate/pw1", session(launch));
        assertFalse(reg.isShowing());
        assertEquals(MAIN, started(launch));

        start();
        boolean asked = false;
        // Scans all shown dialogs, as the upload dialog need not be the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) asked |= d.isShowing() && d.findViewById(R.id.btnUpload) != null;
        assertTrue(asked);
    }

    @Test
    public void signIn() {
        UserModel bob = Screen.user("bob", "Bob", "man", 30, "Moscow");
        Screen.save(bob);
        LaunchActivity launch = launch();
        EditText password = launch.findViewById(R.id.etPassword);
        ((EditText) launch.findViewById(R.id.etLogin)).setText("bob");
        password.setText("wrong");
        launch.findViewById(R.id.btnSignIn).performClick();
        Screen.idle();
        assertEquals(launch.getString(R.string.wrong_login_or_password), ShadowToast.getTextOfLatestToast());
        // A failed sign-in shows the toast, stores no credentials and starts nothing.
        assertEquals("false /", session(launch));
        assertNull(shadowOf(launch).getNextStartedActivity());

        password.setText("secret");
        launch.findViewById(R.id.btnSignIn).performClick();
        Screen.idle();
        assertEquals(MAIN, started(launch));
        assertEquals("true bob/secret", session(launch));

        // With the stored password changed, a fresh start sends the user back to LaunchActivity.
        bob.setPassword("changed");
        Screen.save(bob);
        assertEquals(LAUNCH, started(start()));
    }

    @Test
    public void registrationRefusals() {
        // The refusals come in this order: login, password, name, date, city, gender, name length
        // and finally taken login.
        Screen.save(Screen.user("bob", "Bob", "man", 30, "Moscow"));
        LaunchActivity launch = launch();
        AlertDialog reg = openRegistration(launch);
        String required = launch.getString(R.string.required_field);
        ok(reg);
        assertEquals(required, error(reg, R.id.etLogin));
        type(reg, R.id.etLogin, "bob");
        ok(reg);
        assertEquals(required, error(reg, R.id.etPassword));
        type(reg, R.id.etPassword, "pw");
        ok(reg);
        assertEquals(required, error(reg, R.id.etName));
        type(reg, R.id.etName, "Bobby");
        ok(reg);
        assertEquals(launch.getString(R.string.select_date_of_birth_toast), ShadowToast.getTextOfLatestToast());
        pickDate(reg, 1990, 0, 1);
        ok(reg);
        assertEquals(required, error(reg, R.id.autoCompleteTextView));
        type(reg, R.id.autoCompleteTextView, "Moscow");
        ok(reg);
        assertEquals(launch.getString(R.string.select_gender), ShadowToast.getTextOfLatestToast());
        reg.findViewById(R.id.radioButtonMan).performClick();
        type(reg, R.id.etName, "Bartholomew Bobs");
        ok(reg);
        assertEquals(launch.getString(R.string.name_15_chars), error(reg, R.id.etName));
        type(reg, R.id.etName, "Bobby");
        ok(reg);
        assertEquals(launch.getString(R.string.login_taken), error(reg, R.id.etLogin));

        assertTrue(reg.isShowing());
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertEquals("false /", session(launch));
        // Bob's existing record keeps its name after the refused registration.
        assertEquals("Bob", Screen.read("users/bob", UserModel.class).getName());
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.idle();
        return main;
    }

    private static LaunchActivity launch() {
        // Accepts the consent dialog, then builds LaunchActivity from the Intent that main
        // started.
        MainActivity main = start();
        ok(latest());
        Intent next = shadowOf(main).getNextStartedActivity();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        Screen.idle();
        return launch;
    }

    private static AlertDialog openRegistration(LaunchActivity launch) {
        launch.findViewById(R.id.btnRegister).performClick();
        Screen.idle();
        return latest();
    }

    private static void pickDate(AlertDialog reg, int year, int month, int day) {
        reg.findViewById(R.id.tvDate).performClick();
        Screen.idle();
        ((DatePicker) ((ViewGroup) latest().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0))
                .updateDate(year, month, day);
        ok(latest());
    }

    private static String url(View root, String text) {
        ArrayList<View> out = new ArrayList<>();
        root.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the last view containing the text and returns the URL of the first URLSpan in it.
        Spanned link = (Spanned) ((TextView) out.get(out.size() - 1)).getText();
        return link.getSpans(0, link.length(), URLSpan.class)[0].getURL();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.idle();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static String error(Dialog dialog, int id) {
        // String.valueOf gives "null" when there is no error, so the comparison fails as a plain
        // mismatch.
        return String.valueOf(((EditText) dialog.findViewById(id)).getError());
    }

    private static String session(Activity activity) {
        PrefManager prefs = new PrefManager(activity);
        return prefs.isLoggedIn() + " " + prefs.getUsername() + "/" + prefs.getPassword();
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Takes the next started Intent off Robolectric's queue, so a second call sees the one
        // after it. Returns null when nothing was started.
        return next == null ? null : next.getComponent().getClassName();
    }
}
