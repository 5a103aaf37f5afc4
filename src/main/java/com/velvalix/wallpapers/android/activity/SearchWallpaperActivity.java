/*
 * Searches wallpapers for the keyword in Appconfig.KEYWORD and pages the results into the shared
 * static list Appconfig.searchList, shown in a two-column grid. The screen reuses the my-uploads
 * layout and its view IDs, and shows the keyword as its title. init clears the list and posts the
 * page 1 request. The scroll listener posts later pages while hasNext holds and no request is
 * pending. One callback handles every page, appending the entries and then refreshing the grid or
 * showing the empty view.
 */
package com.velvalix.wallpapers.android.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.RequestParams;
import com.velvalix.wallpapers.android.AnalyticsApplication;
import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.adapter.WallpaperAdapter;
import com.velvalix.wallpapers.android.client.MyLoopJPost;
import com.velvalix.wallpapers.android.footerloader.RecyclerViewScrollListener;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Common;
import com.velvalix.wallpapers.android.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchWallpaperActivity extends AppCompatActivity {
    private SearchWallpaperActivity mContext;
    private Tracker mTracker;

    private RecyclerView rvSearch;
    private WallpaperAdapter adapter;

    //progressbar
    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;

    //empty View
    private RelativeLayout rlNoWall;

    /**
     * hasNext starts true, so load more is allowed before the first response sets it from
     * has_next.
     */
    private boolean isLoading = false,hasNext = true;
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout and view IDs as the my-uploads screen.
        setContentView(R.layout.activity_my_uploads);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawableBack = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        drawableBack.setColorFilter(Utils.colorFilterTint, Utils.colorFiltermode);
        getSupportActionBar().setHomeAsUpIndicator(drawableBack);
        // The title shows the keyword being searched.
        getSupportActionBar().setTitle(Appconfig.KEYWORD);
        init();
    }

    private void init() {
        // The activity itself, used as the Context for network checks, the adapter and the
        // requests.
        mContext = SearchWallpaperActivity.this;

        // Set only here, not again in onResume.
        Appconfig.LAST_SCREEN = Appconfig.SCREEN_SEARCH;

        progressBar = (ProgressBar) findViewById(R.id.my_upload_progressbar);
        footerProgressBar = (ProgressBar) findViewById(R.id.my_upload_footer_progressbar);

        // The adapter wraps the shared static search list, which the callback appends to.
        adapter = new WallpaperAdapter(mContext, Appconfig.searchList);

        //setup empty view
        rlNoWall = (RelativeLayout) findViewById(R.id.my_upload_rl_no_wall);

        //setup recyclerview
        rvSearch = (RecyclerView) findViewById(R.id.my_upload_rv);
        rvSearch.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvSearch.setHasFixedSize(true);

        rvSearch.setAdapter(adapter);
        rvSearch.addOnScrollListener(new RecyclerViewScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onLoadMore() {
                // isLoading blocks overlapping requests until a response arrives. Offline, nothing
                // is requested, and the next scroll or RETRY asks for the same page again.
                if (!isLoading && hasNext) {
                    isLoading = true;
                    page++;
                    footerProgressBar.setVisibility(View.VISIBLE);
                    if (Common.isNetworkAvailable(mContext)) {
                        getSearchWallpaperApi();
                    } else {
                        page--;
                        isLoading = false;
                        footerProgressBar.setVisibility(View.GONE);
                        Snackbar.make(rvSearch, "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                                .setAction("RETRY", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // RETRY reruns onLoadMore, so the guard and the network
                                        // test are repeated.
                                        onLoadMore();
                                    }
                                }).show();
                    }
                }
            }
        });

        // Clear results from any earlier search before fetching page 1, online or not, so RETRY
        // does not add to them.
        Appconfig.searchList.clear();
        if (Common.isNetworkAvailable(mContext)) {
            progressBar.setVisibility(View.VISIBLE);
            getSearchWallpaperApi();
        } else {
            // Offline, page 1 is not requested. RETRY posts it without checking the network again
            // or showing the progress bar.
            Snackbar.make(rvSearch, "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getSearchWallpaperApi();
                        }
                    }).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("SEARCH WALLPAPER");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The transition is set after finish, once super.onBackPressed has returned.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /*
    Start LoopJ API call here
     */
    private void getSearchWallpaperApi() {

        RequestParams params = new RequestParams();
        // The keyword is sent as a POST form field, while the keys and the page go into the URL
        // format string.
        params.put("keyword", Appconfig.KEYWORD);
        // The result is handled by onLoppJPostSearchWallpaperCallComplete.
        new MyLoopJPost(mContext, "", onLoppJPostSearchWallpaperCallComplete,
                getResources().getString(R.string.url_search_wallpaper_list,
                        Utils.getAPIAccessKey(mContext),
                        Utils.getUserAccessKey(mContext),
                        page),
                params);
    }

    /**
     * One handler serves the response for every page.
     */
    MyLoopJPost.OnLoopJPostCallComplete onLoppJPostSearchWallpaperCallComplete = new MyLoopJPost.OnLoopJPostCallComplete() {
        @Override
        public void response(String result) {
            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            try {
                // Cleared before parsing, so a malformed response still lets later scrolls load.
                isLoading = false;
                // Also turns off the adapter's own loading state.
                adapter.showLoading(false);
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");
                // Only "true", in any case, keeps paging on.
                hasNext = Boolean.parseBoolean(jsonObject.getString("has_next"));

                if (response_code.equalsIgnoreCase("1111")) {
                    // Results come under filterWallpapersList. A missing field in any entry ends
                    // the loop in the outer catch, leaving earlier entries in the list.
                    JSONArray jsonArray = jsonObject.getJSONArray("filterWallpapersList");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        Wallpaper wallpaper = new Wallpaper(
                                jobj.getString("id"),
                                jobj.getString("name"),
                                jobj.getString("title"),
                                jobj.getString("original_url"),
                                jobj.getString("user_id"),
                                jobj.getString("full_name"),
                                jobj.getString("is_favorite"));

                        // Unlike the my-uploads response, there is no status, but photographer,
                        // website and licence fields are added.
                        wallpaper.setViews(jobj.getString("views"));
                        wallpaper.setDownloads(jobj.getString("downloads"));
                        wallpaper.setResolution(jobj.getString("resolution"));
                        wallpaper.setSize(jobj.getString("size"));
                        wallpaper.setPhotographer_name(jobj.getString("photographer_name"));
                        wallpaper.setWebsite_name(jobj.getString("website_name"));
                        wallpaper.setLicence(jobj.getString("licence"));
                        wallpaper.setLicence_link(jobj.getString("licence_link"));

                        // "nature,sky" becomes two tags; spaces are not trimmed.
                        String[] tags = jobj.getString("tags").split(",");
                        ArrayList<String> tagsList = new ArrayList<String>(Arrays.asList(tags));
                        wallpaper.setTags(tagsList);

                        // Appended, so pages accumulate in the shared list.
                        Appconfig.searchList.add(wallpaper);
                    }

                    // The empty view appears only when no page loaded so far has produced entries.
                    if (Appconfig.searchList != null &&
                            Appconfig.searchList.size() > 0) {
                        rlNoWall.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        rlNoWall.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        // Shows the first error message. If the array is missing, the exception is
                        // only logged.
                        Common.showAlertDialog(mContext, "", jsonObject.getJSONArray("error").getString(0), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
