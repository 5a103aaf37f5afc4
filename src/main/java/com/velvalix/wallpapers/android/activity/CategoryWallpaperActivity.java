/*
 * Shows one category's wallpapers in a two-column grid, loading them a page at a time from a web
 * API into the shared static list Appconfig.categoryWallList. init clears that list, wires the
 * adapter, scroll listener and swipe refresh, then requests page 1; onLoadMore asks for the next
 * page, and a swipe refresh goes back to page 1. Every request goes through
 * getCategoryWallpaperApi, and every answer lands in one callback. That callback replaces the list
 * while the refresh spinner is on and appends to it otherwise. The page, hasNext and isLoading
 * fields carry the paging state between these paths.
 */
package com.velvalix.wallpapers.android.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velvalix.wallpapers.android.AnalyticsApplication;
import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.adapter.WallpaperAdapter;
import com.velvalix.wallpapers.android.client.MyLoopJGet;
import com.velvalix.wallpapers.android.footerloader.RecyclerViewScrollListener;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Common;
import com.velvalix.wallpapers.android.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity will display category wallpaper list
 */
public class CategoryWallpaperActivity extends AppCompatActivity {

    /**
     * The activity itself, set in init and used as the Context for the adapter, network checks,
     * resource lookups and requests.
     */
    private CategoryWallpaperActivity mContext;

    /**
     * Filled in on each onResume from the application's default tracker.
     */
    private Tracker mTracker;

    /**
     * Shown only when a successful answer leaves the list empty; hidden otherwise.
     */
    private RelativeLayout rlNoWall;

    private RecyclerView rvCategory;

    /**
     * progressBar covers the first load only, and footerProgress shows while a further page is
     * requested; the callback hides both.
     */
    private ProgressBar progressBar, footerProgress;

    private GridLayoutManager mGridLayoutManager;

    private SwipeRefreshLayout swipeRefresh;

    // Adapter Class Object
    private WallpaperAdapter adapter;

    /**
     * One-based page number that getCategoryWallpaperApi reads when it builds the URL, so it must
     * be set before the request is made. Refresh sets it back to 1 and onLoadMore steps it up.
     */
    private int page = 1;

    /**
     * hasNext holds the last answer's "has_next" flag and starts false, so no further page is
     * asked for until the first answer arrives. isLoading is true from onLoadMore's request until
     * its answer, so more scrolling sends no second request for the same page.
     */
    private boolean hasNext, isLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow is tinted with the app's shared color filter before it replaces the
        // default up indicator.
        Drawable drawableBack = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        drawableBack.setColorFilter(Utils.colorFilterTint, Utils.colorFiltermode);
        getSupportActionBar().setHomeAsUpIndicator(drawableBack);
        // The title comes from the static Appconfig.CATEGORY_NAME, so it must be set before this
        // activity starts.
        getSupportActionBar().setTitle(Appconfig.CATEGORY_NAME);

        init();
    }

    /**
     * Method to initiate the components of activity
     */
    private void init() {
        mContext = CategoryWallpaperActivity.this;

        // The list is static and shared, so entries from an earlier visit are dropped before the
        // adapter gets this same list. From here on the callback changes the list in place and
        // then notifies the adapter.
        Appconfig.categoryWallList.clear();

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        footerProgress = (ProgressBar) findViewById(R.id.footer_progress);
        adapter = new WallpaperAdapter(mContext, Appconfig.categoryWallList);
        rlNoWall = (RelativeLayout) findViewById(R.id.rl_no_wall);

        rvCategory = (RecyclerView) findViewById(R.id.frag_latest_recycler_view);
        // Two columns: ordinary items take one cell each, so two sit side by side.
        mGridLayoutManager = new GridLayoutManager(mContext, 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // View type 2 spans the full row
                if ( adapter.getItemViewType(position) == 2 ) {
                    return 2;
                }
                return 1;
            }
        });
        rvCategory.setLayoutManager(mGridLayoutManager);
        rvCategory.setHasFixedSize(true);
        rvCategory.setAdapter(adapter);

        // onLoadMore on this listener drives paging.
        rvCategory.addOnScrollListener(recyclerViewScrollListener);

        /*****************************************************///Swipe Controller
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to the first page. The list is not cleared here: the callback sees the
                // spinner still on and replaces the list instead of appending.
                page = 1;
                recyclerViewScrollListener.onDataCleared();
                if (Utils.isNetworkAvailable(mContext)) {
                    getCategoryWallpaperApi();
                } else {
                    // RETRY calls the API again without re-checking the network, and page stays at
                    // 1. It is still a refresh, so its answer replaces the list.
                    swipeRefresh.setRefreshing(false);
                    Snackbar.make(rvCategory, "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    swipeRefresh.setRefreshing(true);
                                    getCategoryWallpaperApi();
                                }
                            }).show();
                }
            }
        });


        // On first entry, a network check decides between loading page 1 under the full-screen
        // spinner and offering a retry. The retry requests with no spinner and no second check.
        if (Common.isNetworkAvailable(mContext)) {
            progressBar.setVisibility(View.VISIBLE);
            getCategoryWallpaperApi();
        } else {
            Snackbar.make(rvCategory, "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getCategoryWallpaperApi();
                        }
                    }).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("CATEGORY WALLPAPER DETAIL");
        // Sent on every resume, so coming back from another screen counts as another view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The detail screen looks its wallpaper up in the list of the screen recorded here.
        Appconfig.LAST_SCREEN = Appconfig.SCREEN_CATEGORY;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with the slide animations.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        finish();
    }

    RecyclerViewScrollListener recyclerViewScrollListener = new RecyclerViewScrollListener() {
        @Override
        public void onScrollUp() {

        }

        @Override
        public void onScrollDown() {

        }

        @Override
        public void onLoadMore() {
            // Two guards: a load is already in flight, or the last answer said no further page
            // exists. Example: page 1 came back with has_next "true". The first call here sets
            // isLoading, moves page to 2 and requests it, and later calls do nothing until that
            // answer clears isLoading.
            if (!isLoading) {
                if (hasNext) {
                    isLoading = true;
                    page = page + 1;
                    footerProgress.setVisibility(View.VISIBLE);

                    if (Common.isNetworkAvailable(mContext)) {
                        getCategoryWallpaperApi();
                    } else {
                        // Nothing was requested, so the next scroll or RETRY asks for this
                        // page again.
                        page = page - 1;
                        isLoading = false;
                        footerProgress.setVisibility(View.GONE);
                        Snackbar.make(rvCategory, "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onLoadMore();
                                    }
                                }).show();
                    }

                }
            }
        }
    };

    private void getCategoryWallpaperApi() {
        // The URL is the url_get_category_wallpaper format resource filled with the API key, the
        // user key, Appconfig.CATEGORY_ID and the current page, in that order. The answer arrives
        // in onLoppJGetCategoryWallpaperCallComplete.
        new MyLoopJGet(mContext, "", onLoppJGetCategoryWallpaperCallComplete, mContext.getResources().
                getString(R.string.url_get_category_wallpaper, Utils.getAPIAccessKey(mContext),
                        Utils.getUserAccessKey(mContext), Appconfig.CATEGORY_ID, page));

    }

    MyLoopJGet.OnLoopJGetCallComplete onLoppJGetCategoryWallpaperCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {

        @Override
        public void response(String result) {
            // Hidden before parsing, so they go away whatever the answer holds.
            progressBar.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);

            try {
                // Cleared before parsing, so an unreadable answer still lets the next scroll
                // request a page.
                isLoading = false;
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");
                // Read before the response code is checked, so an error answer updates it too.
                // Boolean.parseBoolean gives true only for "true" in any letter case; "1" or "yes"
                // count as no next page. If the key is missing, getString throws and the old value
                // stays.
                hasNext = Boolean.parseBoolean(jsonObject.getString("has_next"));
                // "1111" marks success; any other code leads to the error alert.
                if (response_code.equalsIgnoreCase("1111")) {
                    // A running refresh spinner marks this answer as page 1 of a refresh, so the
                    // list is emptied and refilled. Otherwise the new page is appended after the
                    // items already shown.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                        Appconfig.categoryWallList.clear();
                    }
                    // Runs on the list before appending, matching the footer placeholder that the
                    // previous answer left at its end.
                    Utils.removeFooterRow(Appconfig.categoryWallList);
                    JSONArray jsonArray = jsonObject.getJSONArray("categoryWallpapersList");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // Every key read here is required. getString throws JSONException on a
                        // missing key, which leaves the loop for the outer catch and skips the
                        // adapter notify.
                        Wallpaper wallpaper = new Wallpaper(jobj.getString("id"), jobj.getString("name"),
                                jobj.getString("title"), jobj.getString("original_url"),
                                jobj.getString("user_id"), jobj.getString("full_name"),
                                jobj.getString("is_favorite"));
                        wallpaper.setViews(jobj.getString("views"));
                        wallpaper.setDownloads(jobj.getString("downloads"));
                        wallpaper.setResolution(jobj.getString("resolution"));
                        wallpaper.setSize(jobj.getString("size"));
                        wallpaper.setPhotographer_name(jobj.getString("photographer_name"));
                        wallpaper.setWebsite_name(jobj.getString("website_name"));
                        wallpaper.setLicence(jobj.getString("licence"));
                        wallpaper.setLicence_link(jobj.getString("licence_link"));
                        // Splits on bare commas with no trimming. "sea,sky" gives ["sea","sky"],
                        // "sea, sky" keeps the leading space in " sky", and an empty string gives
                        // one empty tag.
                        String[] tags = jobj.getString("tags").split(",");

                        // Arrays.asList returns a fixed-size view, so it is copied into an
                        // ArrayList that can grow.
                        ArrayList<String> tagsList = new ArrayList<String>(Arrays.asList(tags));
                        wallpaper.setTags(tagsList);
                        Appconfig.categoryWallList.add(wallpaper);

                    }
                    if (hasNext) {
                        // When more pages exist, a placeholder entry with id "-1" is added after
                        // the real items, until the next page replaces it. It counts toward the
                        // size check below.
                        Appconfig.categoryWallList.add(new Wallpaper("-1", "", "", "", "", "", ""));
                    }
                    // Example: page 1 with no items and has_next "false" leaves the list empty, so
                    // the no-wallpaper view is shown.
                    if (Appconfig.categoryWallList != null && Appconfig.categoryWallList.size() > 0) {
                        //IF WALPAPAERLIST HAS DATA
                        rlNoWall.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        rlNoWall.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    try {
                        // Shows the first message of the answer's "error" array. If that array is
                        // missing, the exception is printed and no alert appears.
                        Common.showAlertDialog(mContext, "", jsonObject.
                                getJSONArray("error").getString(0), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                // Any parse failure, including a body that is not JSON, is only printed. The
                // adapter is not notified, though items added before the failure stay in the list.
                e.printStackTrace();
            } finally {
                // An error or unreadable answer ends a refresh too.
                swipeRefresh.setRefreshing(false);
            }
        }
    };
}
