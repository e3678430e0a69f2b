/*
 * Tests the messages tab of MainActivity. "me" is stored with three dialogs, of which only Ann and
 * Bob have profiles. The test opens the tab and checks that switching tabs leaves the listener
 * count unchanged, then checks row order, last messages and unread counts. It then checks that a
 * tap opens the chat through ChatActivity's statics and that a confirmed long-press delete removes
 * only Ann's dialog from the stored list and the view.
 */
package com.nordelix.freeonlinedating;

import static com.nordelix.freeonlinedating.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelix.freeonlinedating.models.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Searches only the rows currently laid out as children of rv. A missing row throws, so the
     * test fails by name.
     */
    private static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++)
            if (name.equals(text(rv.getChildAt(i), R.id.tvName))) return rv.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    /**
     * A hidden view reads as "", so an unread count that is not shown compares equal to the empty
     * string.
     */
    private static String text(View row, int id) {
        TextView tv = row.findViewById(id);
        return tv.isShown() ? tv.getText().toString() : "";
    }

    @Test
    public void dialogsNewestFirstOpenAndDelete() throws Exception {
        freshStart();
        UserModel me = user("me", "Max", "male", 30, "Moscow");
        // Stored oldest last, and the newest a day of month lower: only date order puts Bob on top.
        me.setDialogs(list(
                dialog("bobme", "bob", "bob", "New one", "01.02.24 09:00:00", "m1", "m2"),
                dialog("annme", "ann", "ann", "Old one", "31.01.24 10:00:00"),
                dialog("carlme", "carl", "carl", "Gone", "30.01.24 10:00:00"))); // Carl's profile is gone
        save(me);
        UserModel annUser = user("ann", "Ann", "female", 25, "Moscow");
        save(annUser);
        save(user("bob", "Bob", "male", 28, "Moscow"));
        MainActivity main = signedIn("me");
        main.findViewById(R.id.navigation_messages).performClick();
        idle();

        // Leaving the tab and coming back leaves no listener of the old view behind.
        int listeners = listeners();
        main.findViewById(R.id.navigation_favorites).performClick();
        idle();
        main.findViewById(R.id.navigation_messages).performClick();
        idle();
        assertEquals(listeners, listeners());

        RecyclerView rv = main.findViewById(R.id.rv);
        View bob = row(rv, "Bob"), ann = row(rv, "Ann");
        // Bob sits above Ann because of date order, though his dialog's text date has a lower day
        // of month.
        assertTrue(bob.getTop() < ann.getTop());
        assertEquals("New one", text(bob, R.id.tvLastMessage));
        // Two unread ids, m1 and m2, give "2". Ann's dialog has none, so its count is hidden.
        assertEquals("2", text(bob, R.id.tvCount));
        assertEquals("Old one", text(ann, R.id.tvLastMessage));
        assertEquals("", text(ann, R.id.tvCount));

        bob.performClick();
        assertEquals(ChatActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The row's tap sets ChatActivity's static dialog id and interlocutor before starting it.
        assertEquals("bobme", ChatActivity.dialogId);
        assertEquals("bob", ChatActivity.interlocutor.getLogin());

        ann.performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        UserModel stored = read("users/me", UserModel.class);
        // Only Ann's dialog is removed from the stored list; Carl's stays in storage even though
        // it is never shown. The list keeps Bob first and Carl second.
        assertEquals(2, stored.getDialogs().size());
        assertEquals("bobme", stored.getDialogs().get(0).getDialogId());
        assertEquals("carlme", stored.getDialogs().get(1).getDialogId());
        // One row is left: Bob. Carl, whose profile is gone, has no row.
        assertEquals(1, rv.getChildCount());
        // Ann's later change reaches no listener of an earlier list.
        annUser.setOnline(true);
        save(annUser);
        assertEquals(1, rv.getChildCount());
    }
}
