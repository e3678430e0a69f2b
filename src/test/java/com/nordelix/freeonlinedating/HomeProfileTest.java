/*
 * Tests the signed-in user's own profile tab. openProfile stores a user, signs in and opens the
 * tab. The edit dialog's country and city fields depend on look-ups that finish later, so edit()
 * and the tests poll with Screen.await before relying on their adapters. Saved edits are checked
 * in the raw "users/<login>" map, where numbers come back as Long. Toolbar menu actions cover
 * avatar history, hiding the profile, support mail and deleting the profile, and refused edits
 * must leave the stored record as it was.
 */
package com.nordelix.freeonlinedating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordelix.freeonlinedating.models.UserModel;
import com.tsongkha.spinnerdatepicker.DatePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeProfileTest {
    /**
     * Set by openProfile. The helpers edit, says and the tests all read it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screen.freshStart();
    }

    /** Signs in as user and taps the 4th bottom navigation item (my profile). */
    private void openProfile(UserModel user) {
        Screen.save(user);
        main = Screen.signedIn(user.getLogin());
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        ((ViewGroup) nav.getChildAt(0)).getChildAt(3).performClick();
        Screen.idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Re-types "Russia" on each poll until the country adapter has entries, so later typing in the
     * country and city fields works on loaded lists.
     */
    private AlertDialog edit() throws Exception {
        main.findViewById(R.id.btnEdit).performClick();
        Screen.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AutoCompleteTextView country = dialog.findViewById(R.id.tvCountry);
        Screen.await(() -> {
            type(country, "Russia");
            return country.getAdapter().getCount() > 0;
        });
        return dialog;
    }

    /** Types over the field's text as the keyboard does. */
    private static void type(TextView field, String text) {
        // Replaces the whole current range 0..length, so no old text is left. idle then runs the
        // work the change started.
        field.getEditableText().replace(0, field.length(), text);
        Screen.idle();
    }

    private void says(int message, CharSequence shown) {
        // String.valueOf turns a null error or toast into "null", so a missing message fails as a
        // plain mismatch.
        assertEquals(main.getString(message), String.valueOf(shown));
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.idle();
    }

    /** Picks the date in the edit dialog's date picker and presses its OK. */
    private void pick(AlertDialog dialog, int year, int month, int day) {
        dialog.findViewById(R.id.tvDate).performClick();
        Screen.idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) ((ViewGroup) picker.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0))
                .updateDate(year, month, day);
        ok(picker);
    }

    /** Volley's network threads now running. */
    private static long volleyThreads() {
        // Counts live Volley NetworkDispatcher threads, so a second request queue would show as
        // more threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void profileShownAndEdited() throws Exception {
        UserModel user = Screen.user("kate", "Kate", "woman", 29, "Moscow");
        user.setVerified(true);
        openProfile(user);
        View root = main.getWindow().getDecorView();
        // The age is the current year minus the birth year, for example 2020 − 1991 = 29.
        int age = Calendar.getInstance().get(Calendar.YEAR) - user.getBirthYear();
        assertEquals("Kate, " + age, text(root, R.id.tvName));
        assertEquals("Moscow", text(root, R.id.tvCity));
        assertEquals("About Kate", text(root, R.id.tvDescription));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ivVerified).getVisibility());

        AlertDialog dialog = edit();
        long threads = volleyThreads();
        type(dialog.findViewById(R.id.tvCountry), "Ukraine");
        AutoCompleteTextView city = dialog.findViewById(R.id.autoCompleteTextView);
        type(city, "K");
        // With the country set to Ukraine, "K" must yield exactly two suggestions, in the order
        // asserted.
        Screen.await(() -> city.getAdapter() != null && city.getAdapter().getCount() == 2);
        assertEquals("Kyiv", city.getAdapter().getItem(0));
        assertEquals("Kharkiv, Kharkiv Oblast", city.getAdapter().getItem(1));
        type(city, "Kyiv");
        assertEquals(threads, volleyThreads()); // the look-ups share one request queue
        type(dialog.findViewById(R.id.etName), "Katya");
        pick(dialog, 1990, 4, 15);
        assertEquals("15.05.1990", text(dialog.getWindow().getDecorView(), R.id.tvDate));
        ok(dialog);

        Map<?, ?> stored = (Map<?, ?>) Screen.read("users/kate");
        assertEquals("Katya", stored.get("name"));
        assertEquals("Ukraine", stored.get("country"));
        assertEquals("Kyiv", stored.get("city"));
        // Numbers from the raw map are Long. The stored month 4 matches the "05" shown above, so
        // the month is kept 0-based.
        assertEquals(1990L, stored.get("birthYear"));
        assertEquals(4L, stored.get("birthMonth"));
        assertEquals(15L, stored.get("birthDay"));
    }

    @Test
    public void cancelledDateIsNotSaved() throws Exception {
        UserModel user = Screen.user("nina", "Nina", "woman", 30, "Moscow");
        openProfile(user);
        AlertDialog dialog = edit();
        // The date is picked but the dialog is cancelled. Reopening and pressing OK must keep the
        // original birth year.
        pick(dialog, 1990, 4, 15);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ok(edit());
        assertEquals((long) user.getBirthYear(), ((Map<?, ?>) Screen.read("users/nina")).get("birthYear"));
    }

    @Test
    public void profileMenu() throws Exception {
        UserModel user = Screen.user("lena", "Lena", "woman", 24, "Moscow");
        user.setAvatarsHistory(Screen.history("Одобрено", "Отклонено"));
        openProfile(user);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.action_avatars_history, 0);
        Screen.idle();
        RecyclerView rows = Screen.front(main).findViewById(R.id.rv);
        TextView approved = rows.getChildAt(0).findViewById(R.id.tvTitle);
        TextView rejected = rows.getChildAt(1).findViewById(R.id.tvTitle);
        assertEquals("Одобрено", approved.getText().toString());
        // ARGB colours: the first history row is green and the second is red.
        assertEquals(0xFF00FF00, approved.getCurrentTextColor());
        assertEquals("Отклонено", rejected.getText().toString());
        assertEquals(0xFFFF0000, rejected.getCurrentTextColor());

        // Two presses toggle the stored "hidden" flag to true and then back to false. The menu
        // title reads open_profile while the profile is hidden and hide_profile otherwise.
        for (boolean hidden : new boolean[] {true, false}) {
            menu.performIdentifierAction(R.id.action_hide_profile, 0);
            Screen.idle();
            assertEquals(hidden, ((Map<?, ?>) Screen.read("users/lena")).get("hidden"));
            assertEquals(main.getString(hidden ? R.string.open_profile : R.string.hide_profile),
                    menu.findItem(R.id.action_hide_profile).getTitle().toString());
        }

        menu.performIdentifierAction(R.id.action_support, 0);
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The mail app is installed before the owner tap, whose result is then checked as a SENDTO
        // intent with a mailto URI.
        Screen.installMailApp(support);
        support.findViewById(R.id.owner).performClick();
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        menu.performIdentifierAction(R.id.action_delete_profile, 0);
        Screen.idle();
        assertTrue(Screen.texts(Screen.front(main)).contains(main.getString(R.string.delete_profile_ask)));
        // The record stays until the confirmation's OK. After OK it is gone and the activity is
        // finishing.
        assertNotNull(Screen.read("users/lena"));
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        assertNull(Screen.read("users/lena"));
        assertTrue(main.isFinishing());
    }

    /** changeIsAllowed's refusals keep the dialog and store nothing. */
    @Test
    public void editRefusals() throws Exception {
        // The empty gender makes the first OK refuse with select_gender. Each following step
        // clears one refusal and meets the next.
        openProfile(Screen.user("olga", "Olga", "", 27, "Moscow"));
        Object before = Screen.read("users/olga");
        AlertDialog dialog = edit();
        TextView name = dialog.findViewById(R.id.etName);
        TextView date = dialog.findViewById(R.id.tvDate);
        TextView city = dialog.findViewById(R.id.autoCompleteTextView);
        TextView country = dialog.findViewById(R.id.tvCountry);
        ok(dialog);
        says(R.string.select_gender, ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.radioButtonWoman).performClick();
        type(name, "");
        ok(dialog);
        says(R.string.required_field, name.getError());
        type(name, "Olga Konstantinova");
        ok(dialog);
        says(R.string.name_15_chars, name.getError());
        type(name, "Olga");
        // A date field showing the prompt text counts as no date chosen.
        date.setText(R.string.select_date_of_birth);
        ok(dialog);
        says(R.string.select_date_of_birth_toast, ShadowToast.getTextOfLatestToast());
        date.setText("01.01.1997");
        type(city, "");
        ok(dialog);
        says(R.string.required_field, city.getError());
        type(city, "Zzz");
        // The unknown-city error comes from a look-up, so the test waits for its text to appear.
        Screen.await(() -> String.valueOf(city.getError()).startsWith("Введённый город не найден"));
        assertTrue(String.valueOf(city.getError()).startsWith("Введённый город не найден"));
        ok(dialog);
        type(city, "Moscow");
        type(country, "Atlantis");
        ok(dialog);
        says(R.string.country_not_found, country.getError());
        // After every refusal the dialog is still showing and the stored record equals the one
        // read before editing.
        assertTrue(dialog.isShowing());
        assertEquals(before, Screen.read("users/olga"));
        // After Cancel, leaving the app stores none of the refused values.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        Screen.idle();
        Map<?, ?> stored = (Map<?, ?>) Screen.read("users/olga");
        // The empty gender and Russia are the values stored before editing, which pausing after
        // Cancel leaves in place.
        assertEquals("", stored.get("gender"));
        assertEquals("Russia", stored.get("country"));
    }
}
