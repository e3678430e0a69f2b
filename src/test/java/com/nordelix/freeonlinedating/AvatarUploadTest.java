/*
 * Robolectric tests of the avatar prompt and upload in MainActivity. Screen.freshStart() runs
 * before each test, and the Screen helpers save users, sign them in, and read stored values back
 * by path. The upload test picks an image through the real picker activity, makes the first upload
 * fail with the server down, brings the server back, and repeats the upload. It then checks the
 * stored URL, the served bytes, the avatar history and the UI.
 */
package com.nordelix.freeonlinedating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.nordelix.freeonlinedating.models.UserModel;

import in.mayanknagwanshi.imagepicker.ImageSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AvatarUploadTest {
    @Before
    public void setUp() throws Exception {
        Screen.freshStart();
    }

    @Test
    public void noNewPhotoAsksForOneAndUploadsThePickedImage() throws Exception {
        UserModel user = Screen.user("ann", "Ann", "woman", 25, "Moscow");
        // With no new photo, the front screen has to offer btnUpload, which is clicked next.
        user.setNewPhotoUrl(null);
        Screen.save(user);
        MainActivity main = Screen.signedIn("ann");

        Screen.front(main).findViewById(R.id.btnUpload).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The picker must be started for a result with this request code. The captured intent is
        // used again to send the result back.
        assertEquals(9917, started.requestCode);
        // The picker activity really runs from the captured intent, so its own Gallery button and
        // result handling are exercised.
        ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, started.intent).setup().get();
        ArrayList<View> gallery = new ArrayList<>();
        picker.getWindow().getDecorView().findViewsWithText(gallery, "Gallery", View.FIND_VIEWS_WITH_TEXT);
        gallery.get(0).performClick();
        Intent get = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A solid 24×16 PNG. Its width is checked against the downloaded file at the end.
        Bitmap image = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves these PNG bytes for the URI, which the picker reads when it
        // receives the gallery result.
        shadowOf(picker.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(uri));
        // The server goes down before MainActivity gets the image, so the first upload has to
        // fail.
        Screen.serverDown();
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waits for the progress dialog to close, meaning the failed attempt has finished, before
        // the server is started again.
        Screen.await(() -> !progress.isShowing());
        // The stub server is started again on the port taken from Constants.SERVER, so the second
        // delivery can succeed.
        StubServer.start(URI.create(Constants.SERVER).getPort());
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertNotNull(Screen.front(main).findViewById(R.id.btnUpload)); // asked again
        // The same picker result is delivered again, as if the user had picked the image a second
        // time.
        shadowOf(main).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The upload and the database write finish asynchronously, so this polls until newPhotoUrl
        // appears.
        Screen.await(() -> ((Map<?, ?>) Screen.read("users/ann")).get("newPhotoUrl") != null);
        Map<?, ?> stored = (Map<?, ?>) Screen.read("users/ann");
        String url = (String) stored.get("newPhotoUrl");
        assertTrue(url, url.startsWith(Constants.SERVER + "/images/"));
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        // Downloads the stored URL and decodes it, which confirms that the server kept the image
        // at its original width of 24.
        assertEquals(24, BitmapFactory.decodeByteArray(served, 0, served.length).getWidth());
        List<?> history = (List<?>) stored.get("avatarsHistory");
        Map<?, ?> last = (Map<?, ?>) history.get(history.size() - 1);
        // The newest history entry must hold this exact status string and the same URL as
        // newPhotoUrl.
        assertEquals("На модерации", last.get("status"));
        assertEquals(url, last.get("photoUrl"));
        assertEquals("ann", Screen.read("new_avatars/ann"));
        assertEquals(main.getString(R.string.photo_sent_to_moder), ShadowToast.getTextOfLatestToast());
        // After a successful upload, the prompt is gone from the front screen.
        assertNull(Screen.front(main).findViewById(R.id.btnUpload));
    }

    /** Asked for when the last avatar was rejected and no photo approved. */
    @Test
    public void uploadDialogOnlyAfterRejectionWithoutApprovedPhoto() throws Exception {
        // The first and third cases have the same history, but the first has a photo URL, so the
        // photo alone stops the prompt. The second has no photo and ends with a different status.
        assertFalse(asked("approved", "Одобрено", "Отклонено"));
        assertFalse(asked(null, "Отклонено", "На модерации"));
        assertTrue(asked(null, "Одобрено", "Отклонено"));
    }

    /**
     * Gives each asked() call a new login (bob1, bob2, bob3), because all three cases share one
     * test and its database state.
     */
    private int users;

    private boolean asked(String photoUrl, String... statuses) {
        UserModel user = Screen.user("bob" + ++users, "Bob", "man", 30, "Moscow");
        user.setPhotoUrl(photoUrl);
        user.setAvatarsHistory(Screen.history(statuses));
        Screen.save(user);
        MainActivity main = Screen.signedIn(user.getLogin());
        // The prompt counts as shown when btnUpload is present on the front screen.
        return Screen.front(main).findViewById(R.id.btnUpload) != null;
    }
}
