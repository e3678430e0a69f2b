package com.nordelix.freeonlinedating;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nordelix.freeonlinedating.models.AvatarUploadingModel;
import com.nordelix.freeonlinedating.models.DialogModel;
import com.nordelix.freeonlinedating.models.FriendlyMessage;
import com.nordelix.freeonlinedating.models.UserModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.StubServer;

/** Test support: a fresh database with the stub server running, and what the top window shows. */
public class Screen {

    public static void freshStart() throws Exception {
        StubServer.start(URI.create(Constants.SERVER).getPort());
        // the store is static: drop the listeners of earlier tests' screens
        registrations().clear();
        FirebaseDatabase.getInstance().getReference().removeValue();
        idle();
    }

    /** The database stand-in's listeners. */
    private static List<?> registrations() throws Exception {
        java.lang.reflect.Field listeners = Class.forName("com.google.firebase.database.Store")
                .getDeclaredField("registrations");
        listeners.setAccessible(true);
        return (List<?>) listeners.get(null);
    }

    /** How many listeners the database has. */
    public static int listeners() throws Exception {
        return registrations().size();
    }

    /** Stops the stub server, as when the upload server can't be reached; the next freshStart starts it again. */
    public static void serverDown() throws Exception {
        java.lang.reflect.Field server = StubServer.class.getDeclaredField("server");
        server.setAccessible(true);
        ((com.sun.net.httpserver.HttpServer) server.get(null)).stop(0);
        server.set(null, null);
    }

    /** Stores a user under users/<login>, with a photo waiting or approved so no upload is asked for. */
    public static UserModel user(String login, String name, String gender, int age, String city) {
        UserModel user = new UserModel();
        user.setLogin(login);
        user.setUid(login);
        user.setPassword("secret");
        user.setName(name);
        user.setGender(gender);
        user.setBirthYear(Calendar.getInstance().get(Calendar.YEAR) - age - 1);
        user.setBirthMonth(0);
        user.setBirthDay(1);
        user.setCountry("Russia");
        user.setCity(city);
        user.setDescription("About " + name);
        user.setPhotoUrl(Constants.SERVER + "/images/" + login + ".jpg");
        user.setNewPhotoUrl(user.getPhotoUrl());
        return user;
    }

    public static void save(UserModel user) {
        FirebaseDatabase.getInstance().getReference("users").child(user.getLogin()).setValue(user);
        idle();
    }

    /** MainActivity started from the launcher with a saved session for login, the privacy dialog accepted. */
    public static MainActivity signedIn(String login) {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.setUsername(login);
        prefs.setPassword("secret");
        prefs.setLoggedIn(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy instanceof AlertDialog && privacy.isShowing()) {
            ((AlertDialog) privacy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog on top, if one is showing, else the activity's window. */
    public static View top(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    /** The texts of the shown text views and buttons under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The value stored at path. */
    public static <T> T read(String path, Class<T> type) {
        Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { out[0] = snapshot.getValue(type); }
            public void onCancelled(DatabaseError error) { }
        });
        idle();
        return type.cast(out[0]);
    }

    /** What is stored at path, or null. */
    public static Object read(String path) {
        return read(path, Object.class);
    }

    /** Waits up to 15 s for done (Volley's replies), idling the main looper. */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) { Thread.sleep(100); idle(); }
    }

    /** The last dialog showing (the ad tapped away), else the activity's window. */
    public static View front(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (!dialogs.get(i).isShowing()) continue;
            View view = dialogs.get(i).getWindow().getDecorView();
            if (!texts(view).equals(List.of("Ad"))) return view;
            ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0).performClick();
            idle();
        }
        return activity.getWindow().getDecorView();
    }

    /** An avatars history with these statuses, oldest first. */
    public static ArrayList<AvatarUploadingModel> history(String... statuses) {
        ArrayList<AvatarUploadingModel> history = new ArrayList<>();
        for (String status : statuses) {
            AvatarUploadingModel avatar = new AvatarUploadingModel();
            avatar.setTime("01.02.24 10:00");
            avatar.setStatus(status);
            history.add(avatar);
        }
        return history;
    }

    /** Dialog id with `with`, last message text from `from` at time, unread ids. */
    public static DialogModel dialog(String id, String with, String from, String text, String time, String... unread) {
        FriendlyMessage m = new FriendlyMessage(text, from, null, null);
        m.setUid(from);
        m.setTime(time);
        DialogModel d = new DialogModel();
        d.setDialogId(id);
        d.setInterlocutorId(with);
        d.setLastMessage(m);
        if (unread.length > 0) d.setUnreadMessages(list(unread));
        return d;
    }

    @SafeVarargs
    public static <T> ArrayList<T> list(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** A mail app on the device, so that mailto intents resolve. */
    public static void installMailApp(Context context) {
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mailApp, filter);
    }
}
