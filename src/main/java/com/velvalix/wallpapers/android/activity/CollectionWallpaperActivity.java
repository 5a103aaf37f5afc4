/*
 * Lists the wallpapers of one collection in a two-column grid, paging them in from a web API into
 * the shared static list Appconfig.collectionWallList. init empties that list, connects the
 * adapter, swipe refresh and scroll listener, and asks for page 1. Scrolling asks for the next
 * page only while hasNext is set and isLoading is clear, and a swipe refresh goes back to page 1.
 * Every request is built in getCategoryWallpaperApi and every answer goes to one callback. The
 * callback replaces the list while the refresh spinner is on, appends otherwise, and adds a footer
 * placeholder when another page exists.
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
 * This activity will display all the collection wallpaper
 */
public class CollectionWallpaperActivity extends AppCompatActivity {

    /**
     * This activity, assigned in init and passed wherever a Context is needed: adapter, network
     * checks, resources and the request.
     */
    private CollectionWallpaperActivity mContext;

    /**
     * Taken from the application in each onResume.
     */
    private Tracker mTracker;

    /**
     * Visible only after a successful answer that leaves the list with no entries.
     */
    private RelativeLayout rlNoWall;

    private RecyclerView rvCollection;

    /**
     * progressBar belongs to the first load, footerProgress to later pages; both are hidden at the
     * start of every answer.
     */
    private ProgressBar progressBar, footerProgress;


    private SwipeRefreshLayout swipeRefresh;

    private GridLayoutManager mGridLayoutManager;

    // Adapter Class Object
    private WallpaperAdapter adapter;

    /**
     * hasNext mirrors the "has_next" flag of the most recent answer and is false until one
     * arrives, so scrolling requests nothing before then. isLoading stays true while a next-page
     * request is out, so repeated scroll events send a single request.
     */
    private boolean hasNext, isLoading;

    /**
     * Page sent in the URL, starting at 1. It is read when the request is built, so each change
     * comes before the call.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recycler_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow is recolored with the shared tint from Utils and set as the home indicator.
        Drawable drawableBack = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        drawableBack.setColorFilter(Utils.colorFilterTint, Utils.colorFiltermode);
        getSupportActionBar().setHomeAsUpIndicator(drawableBack);
        // Title read from the static Appconfig.COLLECTION_NAME, which the opening screen has to
        // fill first.
        getSupportActionBar().setTitle(Appconfig.COLLECTION_NAME);
        //Initialize componet objects
        init();
    }

    /**
     * Method to initiate the components of activity
     */
    private void init() {
        mContext = CollectionWallpaperActivity.this;

        // Because the list is static, items from a previous collection are removed before the
        // adapter is built on the same list. Later answers fill it in place and call
        // notifyDataSetChanged.
        Appconfig.collectionWallList.clear();

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        footerProgress = (ProgressBar) findViewById(R.id.footer_progress);
        adapter = new WallpaperAdapter(mContext, Appconfig.collectionWallList);
        rlNoWall = (RelativeLayout) findViewById(R.id.rl_no_wall);
        rvCollection = (RecyclerView) findViewById(R.id.frag_latest_recycler_view);

        // A span count of 2 places ordinary items two per row.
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

        rvCollection.setLayoutManager(mGridLayoutManager);
        rvCollection.setHasFixedSize(true);
        rvCollection.setAdapter(adapter);

        /*****************************************************///Swipe Controller
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1. Clearing happens in the callback, which finds the
                // spinner still running and treats the answer as a replacement.
                page = 1;
                // Tells the scroll listener its data is being reloaded, before the new request
                // goes out.
                recyclerViewScrollListener.onDataCleared();
                if (Utils.isNetworkAvailable(mContext)) {
                    getCategoryWallpaperApi();
                } else {
                    // RETRY requests again without checking the network, keeping page at 1. It is
                    // still a refresh, so its answer replaces the list.
                    swipeRefresh.setRefreshing(false);
                    Snackbar.make(rvCollection, "Check your connection and try again.", Snackbar.LENGTH_SHORT)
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

        // The listener's onLoadMore is what requests pages after the first.
        rvCollection.addOnScrollListener(recyclerViewScrollListener);

        // The first load runs under the full-screen spinner only when a network is found.
        // Otherwise a RETRY action requests directly, with no spinner and no second check.
        if (Common.isNetworkAvailable(mContext)) {
            progressBar.setVisibility(View.VISIBLE);
            getCategoryWallpaperApi();
        } else {
            Snackbar.make(rvCollection, "Check your connection and try again.", Snackbar.LENGTH_SHORT)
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
        mTracker.setScreenName("COLLECTION WALLPAPER DETAIL");
        // Sent on every resume, not just the first, so each return to this screen is another view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The detail screen looks its wallpaper up in the list of the screen recorded here.
        Appconfig.LAST_SCREEN = Appconfig.SCREEN_COLLECTION;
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
        // Uses the slide animations in place of the default transition when leaving.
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
            // Both conditions must hold: no request in flight and a further page reported.
            // Example: after page 2 arrives with has_next "true", the next call sets isLoading,
            // makes page 3 and requests it. Calls before that answer return at once.
            if (!isLoading) {
                if (hasNext) {
                    isLoading = true;
                    page = page + 1;
                    footerProgress.setVisibility(View.VISIBLE);
                    if (Common.isNetworkAvailable(mContext)) {
                        getCategoryWallpaperApi();
                    } else {
                        // Nothing was requested, so the next scroll or RETRY asks for this page
                        // again.
                        page = page - 1;
                        isLoading = false;
                        footerProgress.setVisibility(View.GONE);
                        Snackbar.make(rvCollection, "Check your connection and try again.", Snackbar.LENGTH_SHORT)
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
        // Fills the url_get_collection_wallpaper format resource with the API key, the user key,
        // Appconfig.CATEGORY_ID and page, in that order. The answer goes to
        // onLoppJGetCollectionWallpaperCallComplete.
        new MyLoopJGet(mContext, "", onLoppJGetCollectionWallpaperCallComplete, mContext.getResources()
                .getString(R.string.url_get_collection_wallpaper, Utils.getAPIAccessKey(mContext), Utils.getUserAccessKey(mContext), Appconfig.CATEGORY_ID, page));
    }


    MyLoopJGet.OnLoopJGetCallComplete onLoppJGetCollectionWallpaperCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {

        @Override
        public void response(String result) {
            // Both spinners go away first, whatever the answer turns out to be.
            progressBar.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);

            try {
                // Reset ahead of parsing, so a bad body does not block further page requests.
                isLoading = false;
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");
                // Taken before the success check, so error answers change it as well. Only the
                // text "true", in any case, parses as true; a missing key throws here and the
                // previous value is kept.
                hasNext = Boolean.parseBoolean(jsonObject.getString("has_next"));
                // Any code other than "1111" is handled as an error.
                if (response_code.equalsIgnoreCase("1111")) {
                    // While the spinner is still showing, this answer is a refreshed page 1 and
                    // the old list is discarded. Without the spinner, the page is added to the end
                    // of the list.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                        Appconfig.collectionWallList.clear();
                    }

                    // Applied to the list before this page's items go in after the placeholder the
                    // previous answer ended with.
                    Utils.removeFooterRow(Appconfig.collectionWallList);
                    JSONArray jsonArray = jsonObject.getJSONArray("collectionWallpapersList");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // Each field is fetched with getString, which throws JSONException when a
                        // key is absent. That ends the loop in the outer catch before the adapter
                        // is notified.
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
                        // Commas only, no trimming: "city,night" becomes ["city","night"], "city,
                        // night" yields " night" with its space, and an empty value becomes a
                        // single empty tag.
                        String[] tags = jobj.getString("tags").split(",");

                        // Copied out of the fixed-size Arrays.asList view into a resizable
                        // ArrayList.
                        ArrayList<String> tagsList = new ArrayList<String>(Arrays.asList(tags));
                        wallpaper.setTags(tagsList);
                        Appconfig.collectionWallList.add(wallpaper);

                    }
                    if (hasNext) {
                        // An id "-1" placeholder follows the real items whenever another page
                        // exists, until that page replaces it. It also makes the list non-empty
                        // below.
                        Appconfig.collectionWallList.add(new Wallpaper("-1", "", "", "", "", "", ""));
                    }
                    // Example: an answer with zero items and has_next "false" leaves the list
                    // empty, so the no-wallpaper view appears.
                    if (Appconfig.collectionWallList != null && Appconfig.collectionWallList.size() > 0) {
                        //IF WALPAPAERLIST HAS DATA
                        rlNoWall.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        rlNoWall.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    try {
                        // Shows the first entry of the answer's "error" array. Without that array
                        // the inner catch prints the exception and no alert is shown.
                        Common.showAlertDialog(mContext, "", jsonObject.
                                getJSONArray("error").getString(0), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                // Only printed. The adapter is left un-notified, while any items added before the
                // failure remain in the list.
                e.printStackTrace();
            } finally {
                // An error or unreadable answer ends a refresh too.
                swipeRefresh.setRefreshing(false);
            }
        }
    };
}
