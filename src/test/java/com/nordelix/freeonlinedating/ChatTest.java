/*
 * Tests ChatActivity under Robolectric against the database that Screen prepares. setUp builds
 * fresh "me" and "ann" objects without storing them, so a test sets their dialogs or black lists
 * first and then stores both through signIn or open. Messages are either written straight to
 * "messages/<dialog>/<id>" by msg or sent through the chat's input. A chat is opened either from
 * Ann's profile or by setting the static ChatActivity.interlocutor and dialogId before building
 * the activity. Screen.idle follows each action so that pending work lands before results are read
 * back with Screen.read.
 */
package com.nordelix.freeonlinedating;

import static com.nordelix.freeonlinedating.Screen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.database.FirebaseDatabase;
import com.nordelix.freeonlinedating.models.DialogModel;
import com.nordelix.freeonlinedating.models.FriendlyMessage;
import com.nordelix.freeonlinedating.models.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Set only by signIn; badge() reads through it, so it needs signIn first.
     */
    MainActivity main;
    UserModel me, ann;

    @Before
    public void setUp() throws Exception {
        // Each test starts from freshStart's state. The users below are built but not stored, so a
        // test can still change them before saving.
        freshStart();
        me = user("me", "Max", "male", 30, "Moscow");
        ann = user("ann", "Ann", "female", 25, "Moscow");
    }

    /**
     * Formats the current time plus an offset in the pattern the dialogs store, dropping
     * milliseconds. For example, at(3600_000) is one hour ahead and at(-86400_000) is one day
     * back.
     */
    private static String at(long offsetMs) {
        return new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(System.currentTimeMillis() + offsetMs);
    }

    /**
     * Writes the message straight to the database, so no chat screen is involved. Both id and uid
     * are set to match the record a sent message would have, and the two trailing fields stay
     * null, so the message carries no image. idle lets listeners see it before the next step.
     */
    private static void msg(String dialog, String id, String text, String from) {
        FriendlyMessage m = new FriendlyMessage(text, from, null, null);
        m.setId(id);
        m.setUid(from);
        m.setTime(at(0));
        FirebaseDatabase.getInstance().getReference("messages/" + dialog + "/" + id).setValue(m);
        idle();
    }

    /**
     * Both records are stored before signing in, so sign-in finds "me" with the dialogs a test set
     * on it beforehand.
     */
    private void signIn() {
        save(me);
        save(ann);
        main = signedIn("me");
    }

    /** Opens the chat from Ann's profile. */
    private ChatActivity chatFromProfile() {
        // ProfileActivity reads this static field when it is built, so the field is set first. The
        // chat is then built from the Intent the profile's chat card started, so its extras come
        // from ProfileActivity and not from this test.
        ProfileActivity.userModel = ann;
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.cvChat).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        idle();
        return chat;
    }

    /**
     * idle lets the message write and both dialog updates land before the caller reads them. The
     * chat is returned so calls can be chained.
     */
    private static ChatActivity send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageEditText)).setText(text);
        chat.findViewById(R.id.sendButton).performClick();
        idle();
        return chat;
    }

    /**
     * Returns null once no count view is left in the navigation view, which the first test expects
     * after the unread message is read.
     */
    private TextView badge() {
        return main.findViewById(R.id.nav_view).findViewById(R.id.tvCount);
    }

    @Test
    public void chatShowsReadsAndSendsText() {
        // Ann's message m1 is stored, and my dialog lists "m1" after its time. That is what makes
        // the badge show 1 and what reading the chat clears.
        msg("annme", "m1", "Hi", "ann");
        me.setDialogs(list(dialog("annme", "ann", "ann", "Hi", at(0), "m1")));
        ann.setDialogs(list(dialog("annme", "me", "ann", "Hi", at(0))));
        signIn();
        assertEquals("1", badge().getText().toString());
        ChatActivity chat = chatFromProfile();
        // Opening the chat shows m1, marks it read, empties my unread list and removes the badge,
        // all checked below.
        assertTrue(texts(chat.findViewById(R.id.rvChat)).contains("Hi"));
        assertEquals(true, read("messages/annme/m1/read", Boolean.class));
        DialogModel mine = read("users/me", UserModel.class).getDialogs().get(0);
        assertNull(mine.getUnreadMessages());
        assertNull(badge());

        // The sent message gets a generated key. Its id is the one key besides m1, and `+ ""`
        // turns the key object into a String.
        send(chat, "Hello");
        Map<?, ?> messages = read("messages/annme", Map.class);
        assertEquals(2, messages.size());
        String id = messages.keySet().stream().filter(k -> !k.equals("m1")).findFirst().get() + "";
        assertEquals("Hello", read("messages/annme/" + id + "/text", String.class));
        assertEquals("Hello", read("users/me", UserModel.class).getDialogs().get(0).getLastMessage().getText());
        DialogModel hers = read("users/ann", UserModel.class).getDialogs().get(0);
        assertEquals("Hello", hers.getLastMessage().getText());
        // Only the new id becomes unread for Ann, and both dialogs carry "Hello" as the last
        // message.
        assertEquals(Arrays.asList(id), hers.getUnreadMessages());

        // Tapping the header starts ProfileActivity and puts Ann into its static userModel.
        chat.findViewById(R.id.rl).performClick();
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann", ProfileActivity.userModel.getLogin());
        // Back from her profile shows the messages again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        idle();
        assertTrue(texts(chat.findViewById(R.id.rvChat)).containsAll(Arrays.asList("Hi", "Hello")));
    }

    /**
     * Taps the attach button, checks that the picker was started for a result with code 1213, then
     * writes a 40×30 JPEG into the cache dir. It hands the file back under "result_file_path", as
     * the picker would.
     */
    private static void pickPhoto(ChatActivity chat) throws Exception {
        chat.findViewById(R.id.addMessageImageView).performClick();
        var pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1213, pick.requestCode);
        assertEquals(ImageSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        File file = new File(chat.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("result_file_path", file.getPath()));
        idle();
    }

    @Test
    public void photoIsUploadedZoomedAndSortedByTime() throws Exception {
        // One dialog is an hour ahead and one a day back, so the photo's new dialog, timed now,
        // must sort between them.
        me.setDialogs(list(
                dialog("carlme", "carl", "carl", "Later", at(3600_000)),
                dialog("bobme", "bob", "bob", "Earlier", at(-86400_000))));
        signIn();
        ChatActivity chat = chatFromProfile();
        pickPhoto(chat);
        // With no earlier dialog, the photo from Ann's profile lands in "meann", as its only
        // message.
        Map<?, ?> messages = read("messages/meann", Map.class);
        assertEquals(1, messages.size());
        String path = "messages/meann/" + messages.keySet().iterator().next() + "/imageUrl";
        // Polls up to 50 times, 100 ms apart (about 5 s), until the image URL starts with
        // Constants.SERVER, meaning the upload has finished.
        for (int i = 0; i < 50 && !read(path, String.class).startsWith(Constants.SERVER); i++) {
            Thread.sleep(100);
            idle();
        }
        // The first two served bytes must be the JPEG start-of-image marker, matching the file
        // pickPhoto wrote.
        byte[] served = new URL(read(path, String.class)).openStream().readAllBytes();
        assertEquals((byte) 0xFF, served[0]);
        assertEquals((byte) 0xD8, served[1]);

        var image = chat.findViewById(R.id.rvChat).findViewById(R.id.messageImageView);
        assertTrue(image.isShown());
        // Tapping the shown image opens a dialog that holds start_img.
        image.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.start_img));

        // The photo dialog sits by its time between the older and the newer text dialogs.
        ArrayList<DialogModel> dialogs = read("users/me", UserModel.class).getDialogs();
        dialogs.sort(new SortByTime());
        assertEquals(Arrays.asList("bobme", "meann", "carlme"),
                dialogs.stream().map(DialogModel::getDialogId).collect(Collectors.toList()));
    }

    @Test
    public void failedPhotoUploadDropsItsPlaceholder() throws Exception {
        signIn();
        ChatActivity chat = chatFromProfile();
        // The server goes down only after the chat is open, so just the upload fails. The message
        // written for it must then be removed, its dialog closed and the toast shown.
        serverDown();
        pickPhoto(chat);
        await(() -> read("messages/meann") == null);
        assertNull(read("messages/meann"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedChatNoLongerFollowsItsInterlocutor() {
        UserModel bob = user("bob", "Bob", "male", 28, "Moscow");
        save(bob);
        signIn();
        // ChatActivity reads these statics when built, so they are set before each build. The
        // first chat is fully destroyed before Bob's opens.
        ChatActivity.interlocutor = ann;
        ChatActivity.dialogId = "";
        Robolectric.buildActivity(ChatActivity.class).setup().pause().stop().destroy();
        ChatActivity.interlocutor = bob;
        ChatActivity.dialogId = "";
        ChatActivity bobChat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        idle();
        ann.setOnline(true); // Ann's record changes after her chat was closed
        save(ann);
        send(bobChat, "Hi Bob");
        assertEquals("Hi Bob", read("users/bob", UserModel.class).getDialogs().get(0).getLastMessage().getText());
        assertNull(read("users/ann", UserModel.class).getDialogs());
    }

    /** Stores these black lists and Ann's block, opens the chat as the dialogs list does. */
    private ChatActivity open(ArrayList<String> mine, ArrayList<String> hers, boolean blocked) {
        // Overwrites the records that signIn stored, so each call sees only its own lists and
        // block flag.
        me.setBlackList(mine);
        ann.setBlackList(hers);
        ann.setBlocked(blocked);
        save(me);
        save(ann);
        ChatActivity.interlocutor = ann;
        ChatActivity.dialogId = "annme";
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        idle();
        return chat;
    }

    /**
     * Checks the hint text against the given string resource, and that the text field, send button
     * and photo button are all disabled.
     */
    private static void assertDisabled(ChatActivity chat, int hint) {
        EditText text = chat.findViewById(R.id.messageEditText);
        assertEquals(chat.getString(hint), text.getHint().toString());
        assertFalse(text.isEnabled());
        assertFalse(chat.findViewById(R.id.sendButton).isEnabled());
        assertFalse(chat.findViewById(R.id.addMessageImageView).isEnabled());
    }

    @Test
    public void inputDisabledForBlackListedAndBlockedUsers() {
        signIn();
        // My list holds Ann.
        assertDisabled(open(list("ann"), null, false), R.string.you_blocked_this_user);
        // My black list holds someone else: Ann's own list and her block still count.
        assertDisabled(open(list("zed"), list("me"), false), R.string.messaging_restricted);
        // Neither list names the other user, but Ann is blocked.
        assertDisabled(open(list("zed"), list("zed"), true), R.string.user_is_blocked_short);
    }
}
