/*
 * Robolectric tests of the account flows against the local API server: Google sign-in on the
 * splash screen, the favourite tab for signed-in and signed-out users, that tab's paging and
 * refresh, and sign-out. A test either goes through SplashScreen with a faked sign-in result or
 * calls signIn to store a server-issued key directly, then builds Home and runs the main looper
 * until the asynchronous answers arrive. Direct get and post calls to the server set up data and
 * check what the app stored.
 */
package com.velvalix.wallpapers.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.velvalix.wallpapers.android.fragments.FragFavoriteWallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Utils;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestCase {

    /** Clicks "Sign in with Google" and answers the sign-in intent with the given result. */
    static void signInWithGoogle(SplashScreen splash, int resultCode, Intent data) {
        // 9001 must be the request code the splash uses. The same intent is read from both the
        // for-result record and the started list, so later peeks see only what the splash starts
        // after the result is delivered.
        splash.findViewById(R.id.splash_btn_sign_in).performClick();
        ShadowActivity.IntentForResult request = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        assertEquals(request.intent, shadowOf(splash).getNextStartedActivity());
        shadowOf(splash).receiveResult(request.intent, resultCode, data);
    }

    /**
     * The drawer menu, whose Sign out entry exists only while the user is signed in.
     */
    static Menu drawer(Home home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void googleSignInLogsInOnTheServerAndShowsTheProfileInTheDrawer() throws Exception {
        // A random e-mail makes each run log in a user that no earlier run has used.
        String email = "ada-" + UUID.randomUUID() + "@mail.example";
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        signInWithGoogle(splash, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Ada Lovelace")
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, email));
        // Home starts only after the server's login answer arrives, so the test waits for the
        // splash to start an activity before building it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Home home = next(splash, Home.class);

        assertEquals("Ada Lovelace", text(home, R.id.nav_header_tv_user_name));
        assertEquals(email, text(home, R.id.nav_header_tv_user_email));
        assertNotNull(drawer(home).findItem(R.id.nav_sign_out));
        // The key stored is the one the server gave this e-mail.
        String key = new JSONObject(post(API + "login?api_key=" + API_KEY, "email=" + email + "&name=&photo_url=&unique_id=&notification_key="))
                .getString("user_key");
        assertEquals(key, Utils.getUserAccessKey(home));
    }

    @Test
    public void cancelledSignInStaysOnSplashAndRefusedLoginShowsItsFirstError() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        signInWithGoogle(splash, Activity.RESULT_CANCELED, null);
        settle();
        // A cancelled result must neither start another screen nor close the splash.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(splash.isFinishing());

        // The stand-in accepts a blank e-mail; the server refuses it.
        signInWithGoogle(splash, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Blank").putExtra(GoogleSignInAccount.EXTRA_EMAIL, " "));
        // The dialog must show exactly the server's refusal text, with no screen started and no
        // signed-in flag stored.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Please enter an e-mail address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(Utils.getPrefrencesBoolean(splash, "is_sign_in"));
    }

    @Test
    public void favoriteTabListsTheUsersFavouritesAndPromptsSignedOutUsers() throws Exception {
        // One wallpaper from page 1 of latest becomes a favourite before Home is built, so the
        // favourite tab has exactly one item to load.
        String key = signIn("Fav");
        String id = new JSONObject(get(API + "latest?api_key=" + API_KEY + "&user_key=&page=1"))
                .getJSONArray("latestWallpapersList").getJSONObject(0).getString("id");
        get(API + "add_favorite?api_key=" + API_KEY + "&user_key=" + key + "&wallpaper_id=" + id);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(4);
        // Page 4 of the pager is the favourite tab. The wait ends only when its request has filled
        // favoriteList with that single wallpaper.
        waitUntil(() -> Appconfig.favoriteList.size() == 1);
        assertEquals(id, Appconfig.favoriteList.get(0).getId());
        // Signed in, the tab must not show the sign-in prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clearing both the flag and the key makes the next Home signed out.
        Utils.setPrefrencesBoolean(context(), "is_sign_in", false);
        Utils.setPrefrencesString(context(), Utils.USER_KEY, "");
        home = Robolectric.buildActivity(Home.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        pager.setCurrentItem(4);
        // Signed out, the prompt shows as soon as the tab is selected, with no network wait.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.signin_favorite), shadowOf(prompt).getMessage().toString());
        // Negative only closes the prompt; Home stays open and starts nothing.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).peekNextStartedActivity());

        // Leaving the tab and coming back must raise the prompt again, not just the first time.
        pager.setCurrentItem(3);
        pager.setCurrentItem(4);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.signin_favorite), shadowOf(prompt).getMessage().toString());
        // Positive finishes Home and starts SplashScreen.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        // The splash shows rather than skipping on to Home.
        assertFalse(next(home, SplashScreen.class).isFinishing());
    }

    @Test
    public void favoriteTabComesBackFromTheFirstPageAndAFailedRefreshStops() throws Exception {
        String key = signIn("Many");
        // i / 10 picks page 1 for i from 0 to 9 and page 2 for i = 10, and i % 10 picks the row,
        // so the eleventh favourite is the first row of page 2.
        for (int i = 0; i < 11; i++) {
            String id = new JSONObject(get(API + "latest?api_key=" + API_KEY + "&user_key=&page=" + (1 + i / 10)))
                    .getJSONArray("latestWallpapersList").getJSONObject(i % 10).getString("id");
            get(API + "add_favorite?api_key=" + API_KEY + "&user_key=" + key + "&wallpaper_id=" + id);
        }
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        ViewPager pager = home.findViewById(R.id.view_pager);
        pager.setCurrentItem(4);
        waitUntil(() -> Appconfig.favoriteList.size() == 10);
        // Scrolling the last of the first page's ten rows into view asks for the next page, after
        // which the list holds all 11.
        DetailTest.grid(home, FragFavoriteWallpaper.class).scrollToPosition(9);
        waitUntil(() -> Appconfig.favoriteList.size() == 11);
        // Away and back, the tab's view is made anew.
        pager.setCurrentItem(1);
        // Returning reloads from page 1, so the list drops back to the first page's ten.
        pager.setCurrentItem(4);
        waitUntil(() -> Appconfig.favoriteList.size() == 10);

        // A key the server rejects makes the pull-to-refresh request fail. The test checks that
        // the error dialog appears and that the spinner is turned off rather than left running.
        Utils.setPrefrencesString(context(), Utils.USER_KEY, "a-key-the-server-never-gave");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) DetailTest.grid(home, FragFavoriteWallpaper.class).getParent();
        BrowseTest.pullToRefresh(swipe);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void signOutRefusedByTheServerKeepsTheUserElseClearsTheProfileAndOpensTheSplash() throws Exception {
        String key = signIn("Leaving");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // A stored photo URL lets the test check below that sign-out clears it.
        Utils.setPrefrencesString(context(), "user_photo_url", "http://127.0.0.1:1/me.png");

        // With a rejected key, sign-out fails: the server's message shows, the signed-in flag and
        // profile stay, and Home stays open.
        Utils.setPrefrencesString(context(), Utils.USER_KEY, "a-key-the-server-never-gave");
        home.onNavigationItemSelected(drawer(home).findItem(R.id.nav_sign_out));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Invalid user key", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(Utils.getPrefrencesBoolean(home, "is_sign_in"));
        assertEquals("Leaving", Utils.getPrefrencesString(home, "user_name"));
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertFalse(home.isFinishing());

        // With the real key restored, sign-out succeeds: the flag and all three profile strings
        // are cleared, Home finishes and the splash opens.
        Utils.setPrefrencesString(context(), Utils.USER_KEY, key);
        home.onNavigationItemSelected(drawer(home).findItem(R.id.nav_sign_out));
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertFalse(Utils.getPrefrencesBoolean(home, "is_sign_in"));
        // The preference name is the assertion message, so a failure names the value that was not
        // cleared.
        for (String pref : new String[] {"user_name", "user_email", "user_photo_url"}) {
            assertEquals(pref, "", Utils.getPrefrencesString(home, pref));
        }
        assertTrue(home.isFinishing());
        assertFalse(next(home, SplashScreen.class).isFinishing());
        // Signed out, Home's drawer has no "Sign out".
        assertNull(drawer(Robolectric.buildActivity(Home.class).setup().get()).findItem(R.id.nav_sign_out));
    }
}
