package com.velvalix.wallpapers.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Utils;

import java.io.IOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WallpaperServer;

/**
 * Runs each test against the API server stand-in on port 8080, the address the app's URL strings
 * name, with the app's shared state as on a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final String API = "http://127.0.0.1:8080/api/";
    static final String API_KEY = "demo-api-key-1f6c";

    @BeforeClass
    public static void startServer() throws IOException {
        try {
            WallpaperServer.start(8080);
        } catch (BindException alreadyRunning) {
            // Started by an earlier test class of this run.
        }
    }

    @Before
    public void resetAppState() {
        Appconfig.LAST_SCREEN = Appconfig.SCREEN_LATEST;
        Appconfig.CATEGORY_ID = Appconfig.CATEGORY_NAME = Appconfig.COLLECTION_NAME = "";
        Appconfig.WALLPAPER_ID = Appconfig.KEYWORD = "";
        Appconfig.IS_LATEST_CALLED = Appconfig.IS_CLEAR_CALLED = false;
        Appconfig.IS_CATEGORY_LIST_CALLED = Appconfig.IS_COLLECTION_LIST_CALLED = false;
        Appconfig.latestList.clear();
        Appconfig.clearList.clear();
        Appconfig.popularList.clear();
        Appconfig.favoriteList.clear();
        Appconfig.categoryWallList.clear();
        Appconfig.collectionWallList.clear();
        Appconfig.searchList.clear();
        Appconfig.myUploadArray.clear();
        Appconfig.categoryList.clear();
        Appconfig.collectionList.clear();
        Utils.NOTIFY_COUNT = 0;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static NetworkInfo network;

    /** Takes the device off line, or back on line with the network it had. */
    static void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on && manager.getActiveNetworkInfo() != null) {
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    /** Taps the action of the snackbar showing. */
    static void retry(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
    }

    /** Runs the main looper until the condition holds, failing after twenty seconds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** Lets answers already on their way arrive. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Signs a new user in on the server and stores what SplashScreen stores; returns the user key. */
    static String signIn(String name) throws Exception {
        String email = name.toLowerCase() + "-" + UUID.randomUUID() + "@mail.example";
        String body = "email=" + URLEncoder.encode(email, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8")
                + "&photo_url=&unique_id=test&notification_key=";
        String key = new JSONObject(post(API + "login?api_key=" + API_KEY, body)).getString("user_key");
        Utils.setPrefrencesBoolean(context(), "is_sign_in", true);
        Utils.setPrefrencesBoolean(context(), "is_skip_splash", true);
        Utils.setPrefrencesString(context(), "user_name", name);
        Utils.setPrefrencesString(context(), "user_email", email);
        Utils.setPrefrencesString(context(), Utils.USER_KEY, key);
        return key;
    }

    static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (java.io.InputStream in = connection.getResponseCode() < 400
                ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String get(String url) throws IOException {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Chooses the drawer entry with the given id. */
    static void drawer(Home home, int id) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    /** Clicks the view with the given id inside the row at the position. */
    static void clickRow(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }
}
