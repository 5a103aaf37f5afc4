package com.velvalix.wallpapers.android.activity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velterio.flowlayout.FlowLayout;
import com.velvalix.wallpapers.android.AnalyticsApplication;
import com.velvalix.wallpapers.android.GCMIntentService;
import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.SplashScreen;
import com.velvalix.wallpapers.android.client.MyLoopJGet;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Common;
import com.velvalix.wallpapers.android.util.Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows one wallpaper: the full image, its details and tags, and the set-as-wallpaper and
 * favourite buttons. The wallpaper is looked up by Appconfig.WALLPAPER_ID in the list of the
 * screen named by Appconfig.LAST_SCREEN.
 */
public class WallpaperDetailActivity extends AppCompatActivity {

    private WallpaperDetailActivity mContext;

    private Tracker mTracker;

    private Wallpaper wallpaper;

    private Button btnFavorite;

    // True while the pending favourite call adds, false while it removes.
    private boolean isAdding;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = WallpaperDetailActivity.this;

        wallpaper = findWallpaper();
        // Nothing to show when the list was cleared or the id is unknown.
        if (wallpaper == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_wallpaper_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawableBack = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp);
        drawableBack.setColorFilter(Utils.colorFilterTint, Utils.colorFiltermode);
        getSupportActionBar().setHomeAsUpIndicator(drawableBack);

        init();
    }

    /**
     * Returns the wallpaper with id Appconfig.WALLPAPER_ID from the last screen's list, or null.
     */
    private Wallpaper findWallpaper() {
        ArrayList<Wallpaper> list;
        if (Appconfig.SCREEN_CLEAR.equals(Appconfig.LAST_SCREEN)) {
            list = Appconfig.clearList;
        } else if (Appconfig.SCREEN_LATEST.equals(Appconfig.LAST_SCREEN)) {
            list = Appconfig.latestList;
        } else if (Appconfig.SCREEN_POPULAR.equals(Appconfig.LAST_SCREEN)) {
            list = Appconfig.popularList;
        } else if (Appconfig.SCREEN_CATEGORY.equals(Appconfig.LAST_SCREEN)) {
            list = Appconfig.categoryWallList;
        } else if (Appconfig.SCREEN_COLLECTION.equals(Appconfig.LAST_SCREEN)) {
            list = Appconfig.collectionWallList;
        } else if (Appconfig.SCREEN_FAVORITE.equals(Appconfig.LAST_SCREEN)) {
            list = Appconfig.favoriteList;
        } else if (Appconfig.SCREEN_MYUPLOAD.equals(Appconfig.LAST_SCREEN)) {
            list = Appconfig.myUploadArray;
        } else if (Appconfig.SCREEN_SEARCH.equals(Appconfig.LAST_SCREEN)) {
            list = Appconfig.searchList;
        } else {
            return null;
        }
        for (Wallpaper item : list) {
            if (item.getId() != null && item.getId().equals(Appconfig.WALLPAPER_ID)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Method to initiate the components of activity
     */
    private void init() {
        ImageView ivWallpaper = (ImageView) findViewById(R.id.detail_iv_wallpaper);
        Glide.with(this).load(getString(R.string.url_wallpaper) + wallpaper.getName())
                .placeholder(R.drawable.ic_placeholder).into(ivWallpaper);

        // Uploads and favourites lack some of these fields, so a null value shows as empty.
        ((TextView) findViewById(R.id.detail_tv_title)).setText(value(wallpaper.getTitle()));
        ((TextView) findViewById(R.id.detail_tv_uploader)).setText("Uploaded by: " + value(wallpaper.getFull_name()));
        ((TextView) findViewById(R.id.detail_tv_views)).setText("Views: " + value(wallpaper.getViews()));
        ((TextView) findViewById(R.id.detail_tv_downloads)).setText("Downloads: " + value(wallpaper.getDownloads()));
        ((TextView) findViewById(R.id.detail_tv_resolution)).setText("Resolution: " + value(wallpaper.getResolution()));
        ((TextView) findViewById(R.id.detail_tv_size)).setText("Size: " + value(wallpaper.getSize()));
        ((TextView) findViewById(R.id.detail_tv_photographer)).setText("Photographer: " + value(wallpaper.getPhotographer_name()));
        ((TextView) findViewById(R.id.detail_tv_website)).setText("Website: " + value(wallpaper.getWebsite_name()));
        ((TextView) findViewById(R.id.detail_tv_licence)).setText("Licence: " + value(wallpaper.getLicence()));

        // One small clickable text per tag. Favourites may carry no tags at all, and the split of
        // an empty tag string gives a blank one.
        FlowLayout flowTags = (FlowLayout) findViewById(R.id.detail_flow_tags);
        if (wallpaper.getTags() != null) {
            for (String tag : wallpaper.getTags()) {
                if (tag == null || tag.trim().length() == 0) {
                    continue;
                }
                final String keyword = tag.trim();
                TextView tvTag = new TextView(mContext);
                tvTag.setText(keyword);
                tvTag.setTextColor(getResources().getColor(R.color.white));
                tvTag.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                int padding = (int) (6 * getResources().getDisplayMetrics().density);
                tvTag.setPadding(padding, padding / 2, padding, padding / 2);
                tvTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The search screen reads its keyword from this static field.
                        Appconfig.KEYWORD = keyword;
                        startActivity(new Intent(mContext, SearchWallpaperActivity.class));
                        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                });
                flowTags.addView(tvTag);
            }
        }

        Button btnSetWallpaper = (Button) findViewById(R.id.detail_btn_set_wallpaper);
        btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWallpaper();
            }
        });

        btnFavorite = (Button) findViewById(R.id.detail_btn_favorite);
        updateFavoriteButton();
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.getPrefrencesBoolean(mContext, "is_sign_in")) {
                    getFavoriteApi();
                } else {
                    // The same route to SplashScreen that Home uses. The flags clear the old
                    // task, so Home does not stay behind the splash screen.
                    Utils.setPrefrencesBoolean(getApplicationContext(), "is_skip_splash", false);
                    Intent intent = new Intent(mContext, SplashScreen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private String value(String text) {
        return text == null ? "" : text;
    }

    /**
     * The favourites list carries favorite_id rather than is_favorite, so either one counts.
     */
    private boolean isFavorite() {
        return "1".equals(wallpaper.getIs_favorite())
                || (wallpaper.getFavorite_id() != null && wallpaper.getFavorite_id().length() > 0);
    }

    private void updateFavoriteButton() {
        btnFavorite.setText(isFavorite() ? "Remove from favourites" : "Add to favourites");
    }

    /**
     * Downloads the full image and hands it to WallpaperManager off the main thread, then tells
     * the user how it went.
     */
    private void setWallpaper() {
        final String url = getString(R.string.url_wallpaper) + wallpaper.getName();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Null when the download or the decoding failed.
                Bitmap bitmap = GCMIntentService.downloadImageFromURL(url);
                if (bitmap == null) {
                    return false;
                }
                try {
                    WallpaperManager.getInstance(mContext).setBitmap(bitmap);
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean result) {
                Toast.makeText(mContext, result ? "Wallpaper set." : "Could not set the wallpaper.",
                        Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("WALLPAPER DETAIL");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed so that it gets the same slide animation as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        finish();
    }

    /*
    Start LoopJ API call here
     */
    private void getFavoriteApi() {
        // The choice is remembered so the response knows which call it answers.
        isAdding = !isFavorite();
        int urlId = isAdding ? R.string.url_add_favorite : R.string.url_remove_favorite;
        new MyLoopJGet(mContext, "", onLoopJGetFavoriteCallComplete, getResources().getString(urlId,
                Utils.getAPIAccessKey(mContext), Utils.getUserAccessKey(mContext), wallpaper.getId()));
    }

    MyLoopJGet.OnLoopJGetCallComplete onLoopJGetFavoriteCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {

        @Override
        public void response(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");
                if (response_code.equalsIgnoreCase("1111")) {
                    if (isAdding) {
                        wallpaper.setIs_favorite("1");
                        wallpaper.setFavorite_id(jsonObject.getString("favorite_id"));
                        // Newest favourite first, as the server lists them; no duplicate entry.
                        boolean isListed = false;
                        for (Wallpaper item : Appconfig.favoriteList) {
                            if (wallpaper.getId().equals(item.getId())) {
                                isListed = true;
                                break;
                            }
                        }
                        if (!isListed) {
                            Appconfig.favoriteList.add(0, wallpaper);
                        }
                    } else {
                        wallpaper.setIs_favorite("0");
                        wallpaper.setFavorite_id(null);
                        // FragFavoriteWallpaper redraws the shared list when it resumes.
                        for (int i = Appconfig.favoriteList.size() - 1; i >= 0; i--) {
                            if (wallpaper.getId().equals(Appconfig.favoriteList.get(i).getId())) {
                                Appconfig.favoriteList.remove(i);
                            }
                        }
                    }
                    updateFavoriteButton();
                } else {
                    try {
                        // Only the first message in the "error" array is shown.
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
