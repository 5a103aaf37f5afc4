/*
 * Opens the wallpaper detail screen from the latest grid, the favourites tab, a category grid, or
 * directly, and checks what it shows and what its buttons and tags start. openFromLatest waits
 * until the latest list holds the row, clicks it in the grid that grid finds by fragment type, and
 * returns the detail activity started from Home. text and tags read the shown views back as
 * strings. Expected values come from the server's latest page, from Appconfig's static lists, or
 * from a Wallpaper the test adds itself, with WALLPAPER_ID set to its id.
 * RecordingWallpaperManager, a Robolectric shadow, captures the bitmap handed to WallpaperManager.
 */
package com.velvalix.wallpapers.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.velvalix.wallpapers.android.activity.CategoryWallpaperActivity;
import com.velvalix.wallpapers.android.activity.SearchWallpaperActivity;
import com.velvalix.wallpapers.android.activity.WallpaperDetailActivity;
import com.velvalix.wallpapers.android.fragments.FragFavoriteWallpaper;
import com.velvalix.wallpapers.android.fragments.FragLatestWallpaper;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DetailTest extends AppTestCase {

    @Test
    public void tappedLatestWallpaperShowsAllItsDetails() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        WallpaperDetailActivity detail = openFromLatest(home, 0);
        // Row 0 of the grid shows the first entry of the server's latest page 1, so that entry's
        // fields give the expected texts.
        JSONObject w = new JSONObject(get(API + "latest?api_key=" + API_KEY + "&user_key=&page=1"))
                .getJSONArray("latestWallpapersList").getJSONObject(0);

        ImageView image = detail.findViewById(R.id.detail_iv_wallpaper);
        assertEquals("wall", image.getTransitionName());
        assertEquals(w.getString("title"), text(detail, R.id.detail_tv_title));
        assertEquals("Uploaded by: " + w.getString("full_name"), text(detail, R.id.detail_tv_uploader));
        assertEquals("Views: " + w.getString("views"), text(detail, R.id.detail_tv_views));
        assertEquals("Downloads: " + w.getString("downloads"), text(detail, R.id.detail_tv_downloads));
        assertEquals("Resolution: " + w.getString("resolution"), text(detail, R.id.detail_tv_resolution));
        assertEquals("Size: " + w.getString("size"), text(detail, R.id.detail_tv_size));
        assertEquals("Photographer: " + w.getString("photographer_name"), text(detail, R.id.detail_tv_photographer));
        assertEquals("Website: " + w.getString("website_name"), text(detail, R.id.detail_tv_website));
        assertEquals("Licence: " + w.getString("licence"), text(detail, R.id.detail_tv_licence));
        // The server sends tags as one comma-separated string. For example, "sky,night" should
        // become two tag views, sky then night.
        assertEquals(Arrays.asList(w.getString("tags").split(",")), tags(detail));
        waitUntil(() -> loaded(image));
        // Glide keeps its request in the view's tag, and that request's model field is the loaded
        // address: the url_wallpaper prefix followed by the file name.
        assertEquals(detail.getString(R.string.url_wallpaper) + w.getString("name"),
                ReflectionHelpers.getField(image.getTag(), "model"));
    }

    @Test
    @Config(shadows = RecordingWallpaperManager.class)
    public void setAsWallpaperHandsTheFullImageToWallpaperManager() throws Exception {
        // The captured bitmap is static and outlives a test, so it is cleared first.
        RecordingWallpaperManager.bitmap = null;
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        WallpaperDetailActivity detail = openFromLatest(home, 0);
        assertEquals("Set as wallpaper", text(detail, R.id.detail_btn_set_wallpaper));
        detail.findViewById(R.id.detail_btn_set_wallpaper).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Wallpaper set.", ShadowToast.getTextOfLatestToast());
        Bitmap set = RecordingWallpaperManager.bitmap;
        // The full image is recognised by its size: width "x" height must equal the wallpaper's
        // resolution string, such as 1080x1920.
        assertEquals(Appconfig.latestList.get(0).getResolution(), set.getWidth() + "x" + set.getHeight());
    }

    @Test
    public void favouriteFromDetailShowsInFavoriteTabAndRemovesFromThereSignedOutGoesToSplash() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        WallpaperDetailActivity detail = openFromLatest(home, 1);
        // Signed out, the favourite button sends the user to the splash screen and finishes the
        // detail screen.
        detail.findViewById(R.id.detail_btn_favorite).performClick();
        next(detail, SplashScreen.class);
        assertTrue(detail.isFinishing());

        String key = signIn("Fav"); // the button reads the sign-in state when tapped
        WallpaperDetailActivity signedIn = openFromLatest(home, 1);
        String id = Appconfig.latestList.get(1).getId();
        assertEquals("Add to favourites", text(signedIn, R.id.detail_btn_favorite));
        signedIn.findViewById(R.id.detail_btn_favorite).performClick();
        // The button's label flips once the server has accepted the favourite.
        waitUntil(() -> text(signedIn, R.id.detail_btn_favorite).equals("Remove from favourites"));

        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(4);
        waitUntil(() -> Appconfig.favoriteList.size() == 1);
        assertEquals(id, Appconfig.favoriteList.get(0).getId());
        // The favourites grid is found by fragment type; its row 0 is the one favourite.
        clickRow(grid(home, FragFavoriteWallpaper.class), 0, R.id.item_wall_rl_main);
        WallpaperDetailActivity fromFavorites = next(home, WallpaperDetailActivity.class);
        assertEquals(Appconfig.favoriteList.get(0).getTitle(), text(fromFavorites, R.id.detail_tv_title));
        assertEquals("Remove from favourites", text(fromFavorites, R.id.detail_btn_favorite));
        fromFavorites.findViewById(R.id.detail_btn_favorite).performClick();
        waitUntil(() -> Appconfig.favoriteList.isEmpty());
        assertEquals("Add to favourites", text(fromFavorites, R.id.detail_btn_favorite));
        // Asking the server directly, with the same key, confirms the favourite is gone there too.
        assertEquals(0, new JSONObject(get(API + "favorites?api_key=" + API_KEY + "&user_key=" + key + "&page=1"))
                .getJSONArray("favoriteWallpapersList").length());
    }

    @Test
    public void tagOpensSearchForThatKeywordPaged() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        waitUntil(() -> !Appconfig.latestList.isEmpty());
        int position = 0;
        // The loop walks the latest list to the first wallpaper tagged "nature", so such a
        // wallpaper must already be loaded.
        while (!Appconfig.latestList.get(position).getTags().contains("nature")) {
            position++;
        }
        WallpaperDetailActivity detail = openFromLatest(home, position);
        ViewGroup flow = detail.findViewById(R.id.detail_flow_tags);
        // The tag views sit in the flow in the same order as tags() returns their texts, so a
        // tag's index picks its view.
        flow.getChildAt(tags(detail).indexOf("nature")).performClick();

        SearchWallpaperActivity search = next(detail, SearchWallpaperActivity.class);
        assertEquals("nature", search.getSupportActionBar().getTitle());
        // The first search page holds 10 results, and loading more brings the list to 14; the
        // search grid here is my_upload_rv.
        waitUntil(() -> Appconfig.searchList.size() == 10);
        BrowseTest.loadMoreOfflineThenOnline(search.findViewById(R.id.my_upload_rv), () -> Appconfig.searchList.size() == 14);
        for (Wallpaper w : Appconfig.searchList) {
            // The title is the assertion's message, so a failure names the wallpaper that lacks
            // the tag.
            assertTrue(w.getTitle(), w.getTags().contains("nature"));
        }

        // Opened off line for another keyword, the screen shows none of the last search, and its
        // RETRY loads only the new one.
        Appconfig.KEYWORD = "sky";
        online(false);
        search = Robolectric.buildActivity(SearchWallpaperActivity.class).setup().get();
        assertTrue(Appconfig.searchList.isEmpty());
        online(true);
        retry(search);
        waitUntil(() -> !Appconfig.searchList.isEmpty());
        for (Wallpaper w : Appconfig.searchList) {
            // The new keyword may match the title or a tag, so both are joined and lower-cased
            // before the check.
            assertTrue(w.getTitle(), (w.getTitle() + w.getTags()).toLowerCase().contains("sky"));
        }
    }

    @Test
    public void detailFromCategoryAfterASearchStillFindsTheCategoryWallpaper() throws Exception {
        // The category id is set before the screen is built, which is when it loads that category.
        Appconfig.CATEGORY_ID = "2";
        ActivityController<CategoryWallpaperActivity> category =
                Robolectric.buildActivity(CategoryWallpaperActivity.class).setup();
        waitUntil(() -> !Appconfig.categoryWallList.isEmpty());
        // A search opened on top of the category (as from a detail's tag), then back to the category.
        category.pause();
        Appconfig.KEYWORD = "night";
        Robolectric.buildActivity(SearchWallpaperActivity.class).setup();
        waitUntil(() -> !Appconfig.searchList.isEmpty());
        category.resume();

        int position = 0;
        // Rows tagged "night" are skipped, so the chosen wallpaper is not among those the search
        // matched on that tag.
        while (Appconfig.categoryWallList.get(position).getTags().contains("night")) {
            position++;
        }
        clickRow(category.get().findViewById(R.id.frag_latest_recycler_view), position, R.id.item_wall_rl_main);
        WallpaperDetailActivity detail = next(category.get(), WallpaperDetailActivity.class);
        // The detail screen stays open, showing that it found the wallpaper in the category list
        // even though a search ran in between.
        assertFalse(detail.isFinishing());
        assertEquals(Appconfig.categoryWallList.get(position).getTitle(), text(detail, R.id.detail_tv_title));
    }

    @Test
    public void blankTagsAreSkippedAndTagsWrapIntoASecondRow() throws Exception {
        Wallpaper w = new Wallpaper("99", "x.png", "Test", "", "1", "Someone", "0");
        // Besides the two empty or blank entries, "sky " carries a trailing space that is trimmed
        // for display.
        w.setTags(new ArrayList<>(Arrays.asList("", "sky ", " ", "a rather long tag name")));
        Appconfig.latestList.add(w);
        Appconfig.WALLPAPER_ID = "99";
        WallpaperDetailActivity detail = Robolectric.buildActivity(WallpaperDetailActivity.class).setup().get();
        // Empty and blank tags are dropped and the rest trimmed: "", "sky ", " " and the long tag
        // give two views.
        assertEquals(Arrays.asList("sky", "a rather long tag name"), tags(detail));

        ViewGroup flow = detail.findViewById(R.id.detail_flow_tags);
        View first = flow.getChildAt(0), second = flow.getChildAt(1);
        // A wide AT_MOST width lets both tags fit side by side, so this height is that of one row.
        flow.measure(View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int oneRow = flow.getMeasuredHeight();
        int width = first.getMeasuredWidth() + second.getMeasuredWidth();
        // The width is set to exactly the two tags' widths added together; the checks below expect
        // the second tag to move under the first at that width.
        flow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, width, flow.getMeasuredHeight());
        assertEquals(first.getLeft(), second.getLeft());
        assertTrue(second.getTop() >= first.getBottom());
        assertTrue(flow.getMeasuredHeight() >= 2 * oneRow);
    }

    private static WallpaperDetailActivity openFromLatest(Home home, int position) throws Exception {
        // The row must be loaded before it can be clicked.
        waitUntil(() -> Appconfig.latestList.size() > position);
        clickRow(grid(home, FragLatestWallpaper.class), position, R.id.item_wall_rl_main);
        return next(home, WallpaperDetailActivity.class);
    }

    static RecyclerView grid(Home home, Class<? extends Fragment> type) {
        // The fragment is matched by type, because each fragment's grid has the same view id.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView().findViewById(R.id.frag_latest_recycler_view);
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Glide shows the fetched image, faded in from the placeholder unless it came from its cache. */
    private static boolean loaded(ImageView image) {
        Drawable shown = image.getDrawable();
        if (shown instanceof TransitionDrawable) {
            // Layer 1 of the transition is the fetched image; layer 0 is the placeholder it fades
            // from.
            shown = ((TransitionDrawable) shown).getDrawable(1);
        }
        return shown instanceof GlideDrawable;
    }

    private static String text(WallpaperDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static List<String> tags(WallpaperDetailActivity detail) {
        ViewGroup flow = detail.findViewById(R.id.detail_flow_tags);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            tags.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return tags;
    }

    /** Records what the detail screen hands to WallpaperManager. */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Static, so the test can read what the app passed after the click.
         */
        static Bitmap bitmap;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Every call gets a new Robolectric instance of WallpaperManager, whose setBitmap runs
            // through this shadow.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setBitmap(Bitmap set) {
            bitmap = set;
        }
    }
}
