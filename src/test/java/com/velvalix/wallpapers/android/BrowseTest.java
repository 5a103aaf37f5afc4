package com.velvalix.wallpapers.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BrowseTest extends AppTestCase {

    @Test
    public void skipOpensLatestTabWithNewestWallpapersPagedAndLaterLaunchesSkipTheSplash() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ((Button) splash.findViewById(R.id.splash_btn_skip)).performClick();
        Home home = next(splash, Home.class);

        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        waitUntil(() -> Appconfig.latestList.size() == 11);
        String newest = new JSONObject(get(API + "latest?api_key=" + API_KEY + "&user_key=&page=1"))
                .getJSONArray("latestWallpapersList").getJSONObject(0).getString("id");
        assertEquals(newest, Appconfig.latestList.get(0).getId());
        RecyclerView grid = home.findViewById(R.id.frag_latest_recycler_view);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        grid.scrollToPosition(10);
        waitUntil(() -> Appconfig.latestList.size() == 22);

        assertTrue(Utils.getPrefrencesBoolean(home, "is_skip_splash"));
        SplashScreen again = Robolectric.buildActivity(SplashScreen.class).setup().get();
        next(again, Home.class);
    }
}
