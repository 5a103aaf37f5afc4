/*
 * Lists the wallpapers returned for the stored API and user access keys in a two-column grid.
 * Pages come from a GET endpoint into the shared static list Appconfig.myUploadArray, and the
 * adapter reads that list directly. init clears the list and requests page 1. The scroll
 * listener's onLoadMore asks for the next page while hasNext is true and no request is in flight.
 * Every response goes through one callback, which resets isLoading and hasNext, appends the parsed
 * entries, and then refreshes the grid or shows the empty view. A floating button opens the upload
 * screen, and an info dialog explains upload states.
 */
package com.velvalix.wallpapers.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velvalix.wallpapers.android.AnalyticsApplication;
import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.adapter.MyUploadsAdapter;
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

public class MyUploadsActivity extends AppCompatActivity {

    private Context mContext;
    private Tracker mTracker;

    //RecyclerView items
    private RecyclerView rvMyUploads;
    private MyUploadsAdapter adapter;
    private FloatingActionButton fabUpload;

    /**
     * True from the start of a load-more request until its response arrives; onLoadMore requests
     * nothing while it is set.
     */
    private boolean isLoading = false;
    /**
     * Starts false, so scrolling loads nothing until the page 1 response sets it from has_next.
     */
    private boolean hasNext = false;
    /**
     * Page number placed in the request URL. It is incremented before each load-more request and
     * decremented again if that request cannot be sent.
     */
    private int page = 1;

    //empty View
    private RelativeLayout rlNoWall;

    private ProgressBar progressBar;
    private ProgressBar footerProgressBar;

    private TextView tvNoWall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_uploads);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawableBack = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        // The back arrow gets the same shared color filter as the info icon in the menu.
        drawableBack.setColorFilter(Utils.colorFilterTint, Utils.colorFiltermode);
        getSupportActionBar().setHomeAsUpIndicator(drawableBack);

        // Records this screen in a static field that SearchWallpaperActivity also writes.
        Appconfig.LAST_SCREEN = Appconfig.SCREEN_MYUPLOAD;
        init();
    }

    private void init() {
        mContext = this;

        progressBar = (ProgressBar) findViewById(R.id.my_upload_progressbar);
        footerProgressBar = (ProgressBar) findViewById(R.id.my_upload_footer_progressbar);

        fabUpload = (FloatingActionButton) findViewById(R.id.my_upload_fab_upload);

        // The adapter holds the shared static list itself, so entries the callback appends show up
        // after notifyDataSetChanged without passing a new list.
        adapter = new MyUploadsAdapter(mContext, Appconfig.myUploadArray);

        //setup empty view
        rlNoWall = (RelativeLayout) findViewById(R.id.my_upload_rl_no_wall);
        tvNoWall = (TextView) findViewById(R.id.my_upload_tv_no_wall);
        tvNoWall.setText(getResources().getString(R.string.error_no_wall_found));

        fabUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyUploadsActivity.this, UploadWallpaperActivity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });

        rvMyUploads = (RecyclerView) findViewById(R.id.my_upload_rv);
        // Two columns per row.
        rvMyUploads.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvMyUploads.setHasFixedSize(true);
        rvMyUploads.setAdapter(adapter);
        rvMyUploads.addOnScrollListener(recyclerViewScrollListener);

        // Clear the shared list before fetching page 1, online or not, so entries left from an
        // earlier visit are neither shown nor added to by RETRY.
        Appconfig.myUploadArray.clear();
        if (Common.isNetworkAvailable(mContext)) {
            progressBar.setVisibility(View.VISIBLE);
            // page is still 1 here, so this is the first page.
            getMyUploadWallApi();
        } else {
            // Offline, page 1 is not requested. RETRY calls the API at once, without checking the
            // network again or showing the progress bar.
            Snackbar.make(fabUpload, "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getMyUploadWallApi();
                        }
                    }).show();
        }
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
            // isLoading blocks overlapping requests. It is set before page++ and cleared in the
            // response callback. Offline, nothing is requested, and the next scroll or RETRY asks
            // for the same page again.
            if (!isLoading && hasNext) {
                isLoading = true;
                page++;
                footerProgressBar.setVisibility(View.VISIBLE);
                if (Common.isNetworkAvailable(mContext)) {
                    getMyUploadWallApi();
                } else {
                    page--;
                    isLoading = false;
                    footerProgressBar.setVisibility(View.GONE);
                    Snackbar.make(fabUpload, "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // RETRY reruns the whole method, so the isLoading and hasNext
                                    // guard and the network test apply again.
                                    onLoadMore();
                                }
                            }).show();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // A screen-view hit is sent on every resume, not only on creation.
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("MYUPLOADS WALLPAPER");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Set again on resume because SearchWallpaperActivity writes the same field, so returning
        // here must restore it.
        Appconfig.LAST_SCREEN = Appconfig.SCREEN_MYUPLOAD;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_my_uploads, menu);
        Drawable d = getResources().getDrawable(R.drawable.ic_info_outline_black_24dp);
        d.setColorFilter(Utils.colorFilterTint, Utils.colorFiltermode);
        // The first menu item gets the tinted info icon.
        menu.getItem(0).setIcon(d);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow behaves like the back key, including the slide animation.
            onBackPressed();
        } else if (id == R.id.menu_info) {
            showUploadStateDialog();
        }
        // super is still called after either item is handled, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after the back navigation, and finish follows.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        finish();
    }

    /*
    Start LoopJ API call here
     */
    private void getMyUploadWallApi() {
        // The URL comes from the url_get_my_uploads format string, filled with the API key, the
        // user key and the current page. The result arrives in onLoopJGetMyUploadCallComplete.
        new MyLoopJGet(mContext, "", onLoopJGetMyUploadCallComplete,
                getResources().getString(R.string.url_get_my_uploads,
                        Utils.getAPIAccessKey(mContext),
                        Utils.getUserAccessKey(mContext),
                        page));
    }

    /**
     * One handler serves every page, first or later.
     */
    MyLoopJGet.OnLoopJGetCallComplete onLoopJGetMyUploadCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {
        @Override
        public void response(String result) {
            // Both spinners are hidden before parsing, so they disappear even when the response
            // cannot be parsed.
            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            try {
                // Cleared before parsing, so a malformed response does not block later load-more
                // calls.
                isLoading = false;
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");
                // parseBoolean gives true only for "true" in any case; any other value, such as
                // "1", ends paging.
                hasNext = Boolean.parseBoolean(jsonObject.getString("has_next"));

                // "1111" marks success; any other code takes the error branch.
                if (response_code.equalsIgnoreCase("1111")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("myWallpapersList");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // getString throws if a field is missing. That ends the loop in the outer
                        // catch, which leaves this page's earlier entries in the list without a
                        // grid refresh.
                        Wallpaper wallpaper = new Wallpaper(
                                jobj.getString("id"),
                                jobj.getString("name"),
                                jobj.getString("title"),
                                jobj.getString("original_url"),
                                jobj.getString("user_id"),
                                jobj.getString("full_name"),
                                jobj.getString("is_favorite"));

                        wallpaper.setStatus(jobj.getString("status"));
                        wallpaper.setViews(jobj.getString("views"));
                        wallpaper.setDownloads(jobj.getString("downloads"));
                        wallpaper.setResolution(jobj.getString("resolution"));
                        wallpaper.setSize(jobj.getString("size"));

                        // Tags arrive as one comma-separated string. "nature,sky" becomes [nature,
                        // sky], and spaces are not trimmed.
                        String[] tags = jobj.getString("tags").split(",");
                        ArrayList<String> tagsList = new ArrayList<String>(Arrays.asList(tags));
                        wallpaper.setTags(tagsList);

                        // Appended rather than replaced, so each page adds to the ones already
                        // loaded.
                        Appconfig.myUploadArray.add(wallpaper);
                    }

                    // The size counts all pages loaded so far, so the empty view appears only if
                    // no page has returned entries.
                    if (Appconfig.myUploadArray != null &&
                            Appconfig.myUploadArray.size() > 0) {
                        rlNoWall.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        // The info dialog opens after each successful non-empty load until its OK
                        // button has stored the preference flag.
                        if (!Utils.getPrefrencesBoolean(mContext, Appconfig.IS_UPLOAD_STATE_SHOWN))
                            showUploadStateDialog();
                    } else {
                        rlNoWall.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        // Shows the first message of the error array. If the array is missing, its
                        // exception is only logged.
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

    /**
     * Builds and shows the upload-state dialog, setting Roboto Light on its four text views. It is
     * opened from the info menu item and after a load.
     */
    public void showUploadStateDialog() {

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_upload_state);

        Typeface robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_upload_status_tv_title);
        tvTitle.setTypeface(robotoLight);
        TextView tvReview = (TextView) dialog.findViewById(R.id.dialog_upload_status_tv_review);
        tvReview.setTypeface(robotoLight);
        TextView tvApproved = (TextView) dialog.findViewById(R.id.dialog_upload_status_tv_approved);
        tvApproved.setTypeface(robotoLight);
        TextView tvRejected = (TextView) dialog.findViewById(R.id.dialog_upload_status_tv_rejected);
        tvRejected.setTypeface(robotoLight);

        TextView dialogButton = (TextView) dialog.findViewById(R.id.dialog_tv_ok);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only tapping OK stores the flag. Closing the dialog any other way lets it open
                // again after the next load.
                Utils.setPrefrencesBoolean(mContext, Appconfig.IS_UPLOAD_STATE_SHOWN, true);
            }
        });
        dialog.show();

    }

}
