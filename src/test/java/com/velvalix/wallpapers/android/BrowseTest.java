/*
 * Drives the home screen's tabs and the category screen under Robolectric, and checks the lists
 * the app fills in Appconfig against answers fetched from the same server. page fetches one page
 * of a list call and turns it into the ids the app should hold, with "-1" for the ad row; then
 * joins two such pages the way loading more replaces that row. Each test builds an activity, picks
 * a pager tab, and waits until the matching Appconfig list equals the expected ids. It then
 * scrolls, pulls to refresh, goes off line or changes a filter, and checks the list again. The
 * Appconfig lists are static, so a new Home or category screen sees what earlier loads left there.
 */
package com.velvalix.wallpapers.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvalix.wallpapers.android.activity.CategoryWallpaperActivity;
import com.velvalix.wallpapers.android.fragments.FragClearWallpaper;
import com.velvalix.wallpapers.android.fragments.FragLatestWallpaper;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BrowseTest extends AppTestCase {

    /** The ids of one page of a list call, with "-1" for the ad row the app adds when more follow. */
    static List<String> page(String call, String listKey) throws Exception {
        // The keys are joined with "&" when the call already has a query, else with "?". For
        // example, "latest?page=1" becomes "latest?page=1&api_key=…&user_key=", with user_key left
        // empty.
        JSONObject answer = new JSONObject(get(API + call + (call.contains("?") ? "&" : "?") + "api_key=" + API_KEY + "&user_key="));
        JSONArray list = answer.getJSONArray(listKey);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("id"));
        }
        // has_next is compared as the string "true", so the ad row is added only when the server
        // reports a following page; a last page yields just its ids.
        if (answer.getString("has_next").equals("true")) {
            ids.add("-1");
        }
        return ids;
    }

    static List<String> ids(List<Wallpaper> wallpapers) {
        List<String> ids = new ArrayList<>();
        for (Wallpaper wallpaper : wallpapers) {
            ids.add(wallpaper.getId());
        }
        return ids;
    }

    /** The list shows the page first; the next page may already follow when the grid's end shows. */
    static boolean startsWith(List<Wallpaper> wallpapers, List<String> page) {
        List<String> ids = ids(wallpapers);
        // The size check comes first so subList cannot throw when the app holds fewer rows than
        // the page. For example, a page of 3 ids matches a list of 6 whose first 3 are equal to
        // it.
        return ids.size() >= page.size() && ids.subList(0, page.size()).equals(page);
    }

    /** The ids after the next page: the first page's ad row gives way to the next page. */
    static List<String> then(List<String> first, List<String> next) {
        // Assumes first ends with the "-1" that page adds when has_next is true, and drops it. For
        // example, [a, b, -1] then [c, d] gives [a, b, c, d]; an empty first would throw.
        List<String> ids = new ArrayList<>(first.subList(0, first.size() - 1));
        ids.addAll(next);
        return ids;
    }

    /** Scrolls to the grid's end off line, which asks for nothing, then on line, which loads on. */
    static void loadMoreOfflineThenOnline(RecyclerView grid, BooleanSupplier loaded) throws Exception {
        // end is read once from the adapter's current count, so both scrolls to the end below aim
        // at the same last row.
        int end = grid.getAdapter().getItemCount() - 1;
        online(false);
        grid.scrollToPosition(end);
        settle();
        online(true);
        // Going back to the top and down again makes the grid reach its end a second time, now on
        // line, so the load-more check runs again.
        grid.scrollToPosition(0);
        settle();
        grid.scrollToPosition(end);
        waitUntil(loaded);
    }

    static Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The refresh listener is private, so it is read from the field mListener by reflection.
        // setRefreshing(true) shows the spinner but does not call the listener, so onRefresh is
        // invoked by hand after it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void skipOpensLatestTabPagedAndRefreshedAndLaterLaunchesSkipTheSplash() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ((Button) splash.findViewById(R.id.splash_btn_skip)).performClick();
        Home home = next(splash, Home.class);

        // Skipping lands on pager item 1, the tab whose grid is frag_latest_recycler_view and
        // whose list is latestList.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        List<String> first = page("latest?page=1", "latestWallpapersList");
        waitUntil(() -> ids(Appconfig.latestList).equals(first));
        RecyclerView grid = home.findViewById(R.id.frag_latest_recycler_view);
        // The latest grid lays wallpapers out two to a row.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        List<String> both = then(first, page("latest?page=2", "latestWallpapersList"));
        // The last row of the first page is its ad row, and reaching it loads page 2 in its place.
        grid.scrollToPosition(first.size() - 1);
        waitUntil(() -> ids(Appconfig.latestList).equals(both));

        // A pull starts at the top of the grid.
        grid.scrollToPosition(0);
        settle();
        pullToRefresh((SwipeRefreshLayout) grid.getParent());
        // After the refresh, the list is back to exactly page 1, so the second page is gone.
        waitUntil(() -> ids(Appconfig.latestList).equals(first));

        assertTrue(Utils.getPrefrencesBoolean(home, "is_skip_splash"));
        // This time no skip button is clicked; the new splash goes on to Home by itself.
        home = next(Robolectric.buildActivity(SplashScreen.class).setup().get(), Home.class);
        // The new Home's grid goes on from the pages already loaded.
        DetailTest.grid(home, FragLatestWallpaper.class).scrollToPosition(first.size() - 1);
        waitUntil(() -> ids(Appconfig.latestList).equals(both));
    }

    @Test
    public void clearTabShowsTheServersClearWallpapers() throws Exception {
        Home home = home();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(0);
        List<String> clear = page("clear?page=1", "clearWallpapersList");
        waitUntil(() -> ids(Appconfig.clearList).equals(clear));
        assertEquals(Appconfig.SCREEN_CLEAR, Appconfig.LAST_SCREEN);
        List<String> more = then(clear, page("clear?page=2", "clearWallpapersList"));
        loadMoreOfflineThenOnline(DetailTest.grid(home, FragClearWallpaper.class), () -> ids(Appconfig.clearList).equals(more));
    }

    @Test
    public void popularFilterReloadsFromTheFirstPageOfTheNewFilter() throws Exception {
        Home home = home();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        // The popular tab starts with the "all" filter.
        List<String> all = page("popular?filter=all&page=1", "popularWallpapersList");
        waitUntil(() -> ids(Appconfig.popularList).equals(all));

        List<String> more = then(all, page("popular?filter=all&page=2", "popularWallpapersList"));
        loadMoreOfflineThenOnline(home.findViewById(R.id.frag_popular_recycler_view), () -> ids(Appconfig.popularList).equals(more));

        // Selected as a tap selects: the listener hears it once, at the next layout.
        List<String> weekly = page("popular?filter=weekly&page=1", "popularWallpapersList");
        ((Spinner) home.findViewById(R.id.popular_sp_popular_filter)).setSelection(1, false);
        // The list must now begin with the weekly first page, so the rows of the "all" filter were
        // dropped rather than kept ahead of it.
        waitUntil(() -> startsWith(Appconfig.popularList, weekly));
        List<String> monthly = page("popular?filter=monthly&page=1", "popularWallpapersList");
        ((Spinner) home.findViewById(R.id.popular_sp_popular_filter)).setSelection(2, false);
        waitUntil(() -> startsWith(Appconfig.popularList, monthly));
    }

    @Test
    public void categoryTapOpensThatCategorysWallpapersPaged() throws Exception {
        Home home = home();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(3);
        // The category tab (item 3) is expected to load four categories.
        waitUntil(() -> Appconfig.categoryList.size() == 4);
        String id = Appconfig.categoryList.get(0).getId();
        // The list is found by its four rows, because several pager pages share the same recycler
        // view id.
        clickRow(visibleList(home, Appconfig.categoryList.size()), 0, R.id.item_list_rl_main);

        CategoryWallpaperActivity category = next(home, CategoryWallpaperActivity.class);
        // The category screen is titled with the name of the tapped category.
        assertEquals(Appconfig.categoryList.get(0).getName(), category.getSupportActionBar().getTitle());
        List<String> first = page("category_wallpapers?category_id=" + id + "&page=1", "categoryWallpapersList");
        waitUntil(() -> ids(Appconfig.categoryWallList).equals(first));
        RecyclerView grid = category.findViewById(R.id.frag_latest_recycler_view);
        List<String> more = then(first, page("category_wallpapers?category_id=" + id + "&page=2", "categoryWallpapersList"));
        loadMoreOfflineThenOnline(grid, () -> ids(Appconfig.categoryWallList).equals(more));

        // Off line, a pull stops at once, on the category screen and on the list of categories.
        online(false);
        pullToRefresh((SwipeRefreshLayout) grid.getParent());
        assertFalse(((SwipeRefreshLayout) grid.getParent()).isRefreshing());
        // Back on the category screen finishes it, returning to the list of categories.
        category.onBackPressed();
        assertTrue(category.isFinishing());
        SwipeRefreshLayout categories = (SwipeRefreshLayout) visibleList(home, 4).getParent();
        pullToRefresh(categories);
        assertFalse(categories.isRefreshing());
    }

    /** The RecyclerView of the current pager page that holds the given number of rows. */
    static RecyclerView visibleList(Home home, int rows) {
        // Each pager child is searched, because the fragments reuse the id
        // frag_latest_recycler_view. The GridLayoutManager test leaves out the wallpaper grids, so
        // only a plain list whose row count equals rows is returned.
        ViewPager pager = home.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.frag_latest_recycler_view);
            if (list != null && list.getAdapter().getItemCount() == rows && !(list.getLayoutManager() instanceof GridLayoutManager)) {
                return list;
            }
        }
        throw new AssertionError("no list of " + rows);
    }

    @Test
    public void offlineListsOfferRetryWhichLoadsOnceOnline() throws Exception {
        // Going off line before Home is built makes the first loads fail.
        online(false);
        Home home = home();
        settle();
        TextView text = home.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Check your connection and try again.", text.getText().toString());
        assertTrue(Appconfig.latestList.isEmpty());

        // The pager's lists queue their snackbars; the one showing retries its own list.
        online(true);
        retry(home);
        // The sum is checked because the retried list may be latest, clear or popular, whichever
        // snackbar is showing.
        waitUntil(() -> Appconfig.latestList.size() + Appconfig.clearList.size() + Appconfig.popularList.size() > 0);
    }

    @Test
    public void retryOfAnOfflineRefreshReplacesTheListAndAnOfflineScrollAsksAgainOnline() throws Exception {
        Home home = home();
        List<String> first = page("latest?page=1", "latestWallpapersList");
        waitUntil(() -> ids(Appconfig.latestList).equals(first));
        RecyclerView grid = DetailTest.grid(home, FragLatestWallpaper.class);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) grid.getParent();
        online(false);
        // The pull fails off line, and its snackbar's retry runs once back on line; the spinner
        // stopping shows the refresh finished.
        pullToRefresh(swipe);
        online(true);
        retry(home);
        waitUntil(() -> !swipe.isRefreshing());
        List<String> more = then(first, page("latest?page=2", "latestWallpapersList"));
        loadMoreOfflineThenOnline(grid, () -> ids(Appconfig.latestList).equals(more));
    }

    @Test
    public void serverErrorShowsItsFirstMessage() throws Exception {
        signIn("Stale");
        // The key is replaced after signing in, so the favourites call (tab 4) goes out with a key
        // the server rejects.
        Utils.setPrefrencesString(context(), Utils.USER_KEY, "a-key-the-server-never-gave");
        Home home = home();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(4);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid user key", shadowOf(alert).getMessage().toString());
        // The failed call leaves the favourites list empty.
        assertFalse(Appconfig.favoriteList.size() > 0);
    }
}
