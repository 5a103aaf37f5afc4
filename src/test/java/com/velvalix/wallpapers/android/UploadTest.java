/*
 * Exercises the upload flow against the running API: a wallpaper chosen through a faked image
 * picker is sent from the upload screen, read back from the server and shown in My Uploads with
 * its status icon. Other tests check that the upload screen refuses bad input, that signed-out
 * users are sent to sign in, and when the upload state dialog appears. The images are generated
 * PNG bytes, and one helper posts an upload directly so that a test can start with a wallpaper
 * already listed.
 */
package com.velvalix.wallpapers.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalix.wallpapers.android.activity.MyUploadsActivity;
import com.velvalix.wallpapers.android.activity.UploadWallpaperActivity;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Utils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadTest extends AppTestCase {

    static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 64 by 48 RGB image encoded on the JVM; callers compare the returned bytes with what
        // the server stores.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The user's uploads as the server lists them. */
    static JSONArray uploads(String key) throws Exception {
        // Only the first page is read, which is enough for the single uploads these tests make.
        return new JSONObject(get(API + "my_uploads?api_key=" + API_KEY + "&user_key=" + key + "&page=1"))
                .getJSONArray("myWallpapersList");
    }

    /** Taps the preview and answers the picker it starts with an image a content Uri serves. */
    static Intent pick(UploadWallpaperActivity upload, byte[] image) {
        upload.findViewById(R.id.upload_iv_preview).performClick();
        // Robolectric records the picker start instead of running it; its intent is needed to
        // match the result delivered below.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The nano time makes each Uri unique, so each call registers its own stream.
        Uri uri = Uri.parse("content://com.velvalix.test.images/pick/" + System.nanoTime());
        shadowOf(upload.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return pick;
    }

    static boolean stateDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the upload state dialog is recognised here, by its OK view; any other latest dialog
        // counts as not showing.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_tv_ok) != null;
    }

    @Test
    public void homeFabUploadsTheChosenImageAndMyUploadsListsItAsUploaded() throws Exception {
        String key = signIn("Uploader");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.fab_upload).performClick();
        UploadWallpaperActivity upload = next(home, UploadWallpaperActivity.class);

        byte[] image = png();
        Intent pick = pick(upload, image);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        ((EditText) upload.findViewById(R.id.upload_et_title)).setText("Blue Hour");
        ((EditText) upload.findViewById(R.id.upload_et_tags)).setText("sky, blue");
        upload.findViewById(R.id.upload_btn_upload).performClick();
        // The request runs off the test thread, so the test waits until the screen finishes itself
        // before reading the toast and the server.
        waitUntil(upload::isFinishing);
        assertEquals("Wallpaper uploaded.", ShadowToast.getTextOfLatestToast());
        JSONObject sent = uploads(key).getJSONObject(0);
        // The tags typed as "sky, blue" reach the server without the space after the comma.
        assertEquals("sky,blue", sent.getString("tags"));
        // The stored file is fetched by its server name from the wallpaper base URL and must match
        // the picked bytes exactly.
        try (InputStream in = new URL(context().getString(R.string.url_wallpaper) + sent.getString("name")).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }

        drawer(home, R.id.nav_my_uploads);
        MyUploadsActivity mine = next(home, MyUploadsActivity.class);
        // My Uploads fills the shared static list asynchronously; its one entry is the upload just
        // made.
        waitUntil(() -> Appconfig.myUploadArray.size() == 1);
        Wallpaper listed = Appconfig.myUploadArray.get(0);
        // Status "0" is the state that the upload icon checked below stands for.
        assertEquals("0", listed.getStatus());
        RecyclerView grid = mine.findViewById(R.id.my_upload_rv);
        // Measuring and laying out the grid at a fixed 320 by 470 px makes it bind rows without a
        // window, so position 0 has a view holder.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 470);
        View row = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Blue Hour", ((TextView) row.findViewById(R.id.item_my_upload_tv_wallpaper_name)).getText().toString());
        ImageView status = row.findViewById(R.id.item_my_upload_iv_status);
        assertEquals(R.drawable.ic_file_upload_white_18dp, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void uploadRefusesAnEmptyTitleOrNoImageAndSendsNothing() throws Exception {
        String key = signIn("Careless");
        UploadWallpaperActivity upload = Robolectric.buildActivity(UploadWallpaperActivity.class).setup().get();

        upload.findViewById(R.id.upload_btn_upload).performClick();
        // The title is checked before the image, so an empty form reports the missing title first.
        assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.upload_et_title)).setText("No picture");
        upload.findViewById(R.id.upload_btn_upload).performClick();
        assertEquals("Please choose an image.", ShadowToast.getTextOfLatestToast());

        pick(upload, png());
        ((EditText) upload.findViewById(R.id.upload_et_title)).setText("   ");
        upload.findViewById(R.id.upload_btn_upload).performClick();
        assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
        // After pending work settles, the screen must still be open and the server must hold no
        // upload for this user.
        settle();
        assertFalse(upload.isFinishing());
        assertEquals(0, uploads(key).length());
    }

    @Test
    public void signedOutMyUploadsPromptsSignInAndTheFabOpensTheSplash() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        drawer(home, R.id.nav_my_uploads);
        assertEquals(home.getString(R.string.signin_myupload),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.findViewById(R.id.fab_upload).performClick();
        next(home, SplashScreen.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void uploadStateDialogOpensAfterEachLoadUntilOkAndFromTheInfoMenu() throws Exception {
        // Uploading through the API first gives My Uploads one entry to load, after which the
        // state dialog appears.
        uploadDirectly(signIn("Legend"));
        Robolectric.buildActivity(MyUploadsActivity.class).setup();
        waitUntil(UploadTest::stateDialogShowing);
        // Dismissing without OK leaves the preference unset, so the next visit shows the dialog
        // again.
        ShadowDialog.getLatestDialog().dismiss();

        Robolectric.buildActivity(MyUploadsActivity.class).setup();
        waitUntil(UploadTest::stateDialogShowing);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_ok).performClick();
        assertFalse(stateDialogShowing());
        assertTrue(Utils.getPrefrencesBoolean(context(), Appconfig.IS_UPLOAD_STATE_SHOWN));

        MyUploadsActivity mine = Robolectric.buildActivity(MyUploadsActivity.class).setup().get();
        waitUntil(() -> Appconfig.myUploadArray.size() == 1);
        settle();
        assertFalse(stateDialogShowing());
        shadowOf(mine).clickMenuItem(R.id.menu_info);
        assertTrue(stateDialogShowing());

        // Opened off line, the screen shows none of the last visit, and RETRY loads the list once.
        online(false);
        mine = Robolectric.buildActivity(MyUploadsActivity.class).setup().get();
        assertTrue(Appconfig.myUploadArray.isEmpty());
        online(true);
        // Back on line, RETRY starts the load; settling afterwards confirms that it added the
        // entry only once.
        retry(mine);
        waitUntil(() -> Appconfig.myUploadArray.size() == 1);
        settle();
        assertEquals(1, Appconfig.myUploadArray.size());
    }

    /** Uploads an image for the user as the app does: a multipart POST. */
    static void uploadDirectly(String key) throws Exception {
        String boundary = "b" + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(API + "upload?api_key=" + API_KEY + "&user_key=" + key).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            // The parts are title, tags and the image file; each opens with a boundary line, and
            // lines end in CRLF, as a multipart form body is laid out.
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nMine\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"tags\"\r\n\r\nsky\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            out.write(png());
            // The leading CRLF ends the image part, and the boundary followed by two dashes closes
            // the body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        // Reading the response sends the request; the test only checks that the reply contains
        // 1111.
        assertTrue(new String(connection.getInputStream().readAllBytes(), "UTF-8").contains("1111"));
    }
}
