package com.velvalix.wallpapers.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvalix.wallpapers.android.activity.CategoryWallpaperActivity;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class BrowseTest extends AppTestCase {

    /** The ids of one page of a list call, with "-1" for the ad row the app adds when more follow. */
    static List<String> page(String call, String listKey) throws Exception {
        JSONObject answer = new JSONObject(get(API + call + (call.contains("?") ? "&" : "?") + "api_key=" + API_KEY + "&user_key="));
        JSONArray list = answer.getJSONArray(listKey);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("id"));
        }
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
        return ids.size() >= page.size() && ids.subList(0, page.size()).equals(page);
    }

    static Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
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

        assertEquals(1, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
        List<String> first = page("latest?page=1", "latestWallpapersList");
        waitUntil(() -> ids(Appconfig.latestList).equals(first));
        RecyclerView grid = home.findViewById(R.id.frag_latest_recycler_view);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        List<String> both = new ArrayList<>(first);
        both.addAll(page("latest?page=2", "latestWallpapersList"));
        grid.scrollToPosition(first.size() - 1);
        waitUntil(() -> ids(Appconfig.latestList).equals(both));

        // A pull starts at the top of the grid.
        grid.scrollToPosition(0);
        settle();
        pullToRefresh((SwipeRefreshLayout) grid.getParent());
        waitUntil(() -> ids(Appconfig.latestList).equals(first));

        assertTrue(Utils.getPrefrencesBoolean(home, "is_skip_splash"));
        next(Robolectric.buildActivity(SplashScreen.class).setup().get(), Home.class);
    }

    @Test
    public void clearTabShowsTheServersClearWallpapers() throws Exception {
        Home home = home();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(0);
        List<String> clear = page("clear?page=1", "clearWallpapersList");
        waitUntil(() -> ids(Appconfig.clearList).equals(clear));
        assertEquals(Appconfig.SCREEN_CLEAR, Appconfig.LAST_SCREEN);
    }

    @Test
    public void popularFilterReloadsFromTheFirstPageOfTheNewFilter() throws Exception {
        Home home = home();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        List<String> all = page("popular?filter=all&page=1", "popularWallpapersList");
        waitUntil(() -> ids(Appconfig.popularList).equals(all));

        RecyclerView grid = home.findViewById(R.id.frag_popular_recycler_view);
        grid.scrollToPosition(all.size() - 1);
        waitUntil(() -> Appconfig.popularList.size() > all.size());

        List<String> weekly = page("popular?filter=weekly&page=1", "popularWallpapersList");
        ((Spinner) home.findViewById(R.id.popular_sp_popular_filter)).setSelection(1);
        waitUntil(() -> startsWith(Appconfig.popularList, weekly));
        List<String> monthly = page("popular?filter=monthly&page=1", "popularWallpapersList");
        ((Spinner) home.findViewById(R.id.popular_sp_popular_filter)).setSelection(2);
        waitUntil(() -> startsWith(Appconfig.popularList, monthly));
    }

    @Test
    public void categoryTapOpensThatCategorysWallpapersPaged() throws Exception {
        Home home = home();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(3);
        waitUntil(() -> Appconfig.categoryList.size() == 4);
        String id = Appconfig.categoryList.get(0).getId();
        clickRow(visibleList(home, Appconfig.categoryList.size()), 0, R.id.item_list_rl_main);

        CategoryWallpaperActivity category = next(home, CategoryWallpaperActivity.class);
        assertEquals(Appconfig.categoryList.get(0).getName(), category.getSupportActionBar().getTitle());
        List<String> first = page("category_wallpapers?category_id=" + id + "&page=1", "categoryWallpapersList");
        waitUntil(() -> ids(Appconfig.categoryWallList).equals(first));
        RecyclerView grid = category.findViewById(R.id.frag_latest_recycler_view);
        grid.scrollToPosition(first.size() - 1);
        waitUntil(() -> Appconfig.categoryWallList.size() > first.size());

        category.onBackPressed();
        assertTrue(category.isFinishing());
    }

    /** The RecyclerView of the current pager page that holds the given number of rows. */
    static RecyclerView visibleList(Home home, int rows) {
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
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        Home home = home();
        settle();
        TextView text = home.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Check your connection and try again.", text.getText().toString());
        assertTrue(Appconfig.latestList.isEmpty());

        // The pager's lists queue their snackbars; the one showing retries its own list.
        shadowOf(manager).setActiveNetworkInfo(online);
        ((Button) home.findViewById(android.support.design.R.id.snackbar_action)).performClick();
        waitUntil(() -> Appconfig.latestList.size() + Appconfig.clearList.size() + Appconfig.popularList.size() > 0);
    }

    @Test
    public void serverErrorShowsItsFirstMessage() throws Exception {
        signIn("Stale");
        Utils.setPrefrencesString(context(), Utils.USER_KEY, "a-key-the-server-never-gave");
        Home home = home();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(4);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid user key", shadowOf(alert).getMessage().toString());
        assertFalse(Appconfig.favoriteList.size() > 0);
    }
}
