/*
 * Checks the navigation drawer on Home. Collections swaps the pager for a frame holding the
 * collection list, and explore swaps back. Settings opens its own screen, while rate, share and
 * feedback start intents. served reads one field from each entry of a server list, so the expected
 * ids come from the same answer the app loaded. Each test builds a fresh Home and selects drawer
 * items on it one after another.
 */
package com.velvalix.wallpapers.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvalix.wallpapers.android.activity.CollectionWallpaperActivity;
import com.velvalix.wallpapers.android.activity.SettingsActivity;
import com.velvalix.wallpapers.android.pojo.CategoryList;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerTest extends AppTestCase {

    static Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    /** The values of one field over a list of the server's answer. */
    static List<String> served(String call, String listKey, String field) throws Exception {
        // The keys are joined as in BrowseTest.page, but has_next is ignored, so no "-1" ad row is
        // added.
        JSONArray list = new JSONObject(get(API + call + (call.contains("?") ? "&" : "?") + "api_key=" + API_KEY + "&user_key=")).getJSONArray(listKey);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            values.add(list.getJSONObject(i).getString(field));
        }
        return values;
    }

    @Test
    public void collectionsReplaceThePagerAndARowOpensThatCollectionsWallpapers() throws Exception {
        Home home = home();
        drawer(home, R.id.nav_collections);
        View frame = home.findViewById(R.id.frame_layout);
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, frame.getVisibility());
        // The collections list is shown in frame_layout while the pager is hidden.
        assertEquals(View.GONE, pager.getVisibility());

        List<String> ids = served("collections", "collectionList", "id");
        waitUntil(() -> Appconfig.collectionList.size() == ids.size());
        List<String> shown = new ArrayList<>();
        for (CategoryList collection : Appconfig.collectionList) {
            shown.add(collection.getId());
        }
        assertEquals(ids, shown);
        // The server serves exactly two collections here.
        assertEquals(2, shown.size());

        RecyclerView list = frame.findViewById(R.id.frag_latest_recycler_view);
        // Row 1 is the second collection, whose id is ids.get(1).
        clickRow(list, 1, R.id.item_list_rl_main);
        CollectionWallpaperActivity collection = next(home, CollectionWallpaperActivity.class);
        assertEquals(Appconfig.collectionList.get(1).getName(), collection.getSupportActionBar().getTitle());
        List<String> page = served("collection_wallpapers?collection_id=" + ids.get(1) + "&page=1", "collectionWallpapersList", "id");
        // The ids are compared with equals, so the app's list must hold this page and nothing
        // after it.
        waitUntil(() -> {
            List<String> got = new ArrayList<>();
            for (Wallpaper wallpaper : Appconfig.collectionWallList) {
                got.add(wallpaper.getId());
            }
            return got.equals(page);
        });

        drawer(home, R.id.nav_explore);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, frame.getVisibility());
        // Returning to explore shows the pager again, on item 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void settingsShowsTheVersionAndBackLeavesIt() throws Exception {
        Home home = home();
        drawer(home, R.id.nav_settings);
        SettingsActivity settings = next(home, SettingsActivity.class);
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.settings_tv_version)).getText().toString());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rateShareAndFeedbackFireTheirIntentsWithoutAMailApp() throws Exception {
        Home home = home();
        String store = home.getString(R.string.url_play_store);
        drawer(home, R.id.nav_rate_us);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store page with an ACTION_VIEW intent.
        assertEquals(store, rate.getDataString());

        drawer(home, R.id.nav_share);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, so it is read from the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));

        // Nothing here handles the mail intent, as on a device without the mail app.
        shadowOf(home.getApplication()).checkActivities(true);
        drawer(home, R.id.nav_feedback);
        // With no handler for the mail intent, feedback leaves Home open and the pager still
        // showing.
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_pager).getVisibility());
    }
}
