/*
 * Fills a two-column-style grid with wallpapers and ad slots taken from one list. getItemViewType
 * marks entries whose id is "-1" as ads (2) and all others as wallpapers (1). onCreateViewHolder
 * picks the matching layout, and a single ViewHolder class looks up the views of both layouts.
 * bindYourViewHolder checks the type again: wallpapers get a square thumbnail, a title and a click
 * that opens WallpaperDetailActivity, while ad slots initialize Mobile Ads and load a request into
 * the native ad view.
 */
package com.velvalix.wallpapers.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.velvalix.wallpapers.android.Home;
import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.activity.CategoryWallpaperActivity;
import com.velvalix.wallpapers.android.activity.CollectionWallpaperActivity;
import com.velvalix.wallpapers.android.activity.SearchWallpaperActivity;
import com.velvalix.wallpapers.android.activity.WallpaperDetailActivity;
import com.velvalix.wallpapers.android.footerloader.FooterLoaderAdapter;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Utils;

import java.util.ArrayList;

public class WallpaperAdapter extends FooterLoaderAdapter<Wallpaper> {

    private Context mContext;
    private ArrayList<Wallpaper> rowItems;
    private LayoutInflater inflater;
    /**
     * The font is loaded once here and shared by every bound row, rather than once per holder.
     */
    private final Typeface robotoLight;

    public WallpaperAdapter(Context context, ArrayList<Wallpaper> rowItems) {
        super(context);
        this.mContext = context;
        this.rowItems = rowItems;
        inflater = LayoutInflater.from(context);
        robotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/RobotoCondensed-Light.ttf");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // viewType comes from getItemViewType, so 1 gets the grid tile and every other value (in
        // practice 2) gets the ad layout.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.item_grid_view, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_ad_view, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return rowItems.size();
    }

    @Override
    public long getYourItemId(int position) {
        // Every position returns the id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // An id of "-1" marks an ad slot (2); everything else is a wallpaper (1)
        if (rowItems.get(position).getId().equals("-1")) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent) {
        // This hook returns null. Holders are made by the onCreateViewHolder override above
        // instead.
        return null;
    }

    @Override
    public void bindYourViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecyclerView.ViewHolder) {
            // The type is rechecked here because wallpaper rows and ad rows share one holder
            // class, and only the views of the inflated layout exist in it.
            if (getItemViewType(position) == 1) {
                String url = mContext.getResources().getString(R.string.url_wallpaper) + rowItems.get(position).getName();
                Glide.with(mContext).load(url);
                // The square size is set on the ImageView before Glide loads into it, so the image
                // is sized to the final cell.
                setImageWidthHeight(((ViewHolder) holder).ivWallpaper);
                Glide.with(mContext).load(mContext.getResources().getString(R.string.url_wallpaper_thumb) +
                        rowItems.get(position).getName()).placeholder(R.drawable.ic_placeholder).into(((ViewHolder) holder).ivWallpaper);
                ((ViewHolder) holder).tvWallpaperName.setText(rowItems.get(position).getTitle());
                ((ViewHolder) holder).tvWallpaperName.setTypeface(robotoLight, Typeface.BOLD);
                ((ViewHolder) holder).rlMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The selected id is handed to the detail screen only through this static
                        // field.
                        Appconfig.WALLPAPER_ID = rowItems.get(position).getId();
                        Intent intent = new Intent(mContext, WallpaperDetailActivity.class);
                        // The context must be an Activity for this cast, and "wall" names the
                        // shared thumbnail for the transition.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext,
                                ((ViewHolder) holder).ivWallpaper, "wall");
                        mContext.startActivity(intent, options.toBundle());
                        // Home keeps the default animation. Any other context gets slide
                        // animations, and the final branch casts it to SearchWallpaperActivity, so
                        // an activity outside these three would throw ClassCastException.
                        if (!(mContext instanceof Home)) {
                            if (mContext instanceof CategoryWallpaperActivity) {
                                ((CategoryWallpaperActivity) mContext).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                            } else if (mContext instanceof CollectionWallpaperActivity) {
                                ((CollectionWallpaperActivity) mContext).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                            } else {
                                ((SearchWallpaperActivity) mContext).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                            }
                        }
                    }
                });
            } else {
                // Each ad bind initializes Mobile Ads with the ad_app_id resource and then builds
                // a default AdRequest.
                MobileAds.initialize(mContext, mContext.getResources().getString(R.string.ad_app_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                ((ViewHolder) holder).mNativeAdView.loadAd(adRequest);
            }
        }
    }

    public void setImageWidthHeight(ImageView ivWallpaper) {
        // The side length is half of Utils.getDeviceWidth, rounded down. For example, 1440 gives a
        // 720 by 720 cell.
        int width = Utils.getDeviceWidth(mContext) / 2;
        int height = width;
        ViewGroup.LayoutParams params = ivWallpaper.getLayoutParams();
        params.width = width;
        params.height = height;
        ivWallpaper.setLayoutParams(params);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlMain;
        private final ImageView ivWallpaper;
        private final TextView tvWallpaperName;
        private final AdView mAdView;
        private final NativeExpressAdView mNativeAdView;

        /**
         * findViewById returns null for ids missing from the inflated layout, so grid holders end
         * up with null ad views and ad holders with null wallpaper views. The type checks in
         * binding keep each holder to the views it actually has.
         */
        public ViewHolder(View view) {
            super(view);
            mAdView = (AdView) view.findViewById(R.id.item_ad_view);
            mNativeAdView = (NativeExpressAdView) view.findViewById(R.id.native_adView);
            rlMain = (RelativeLayout) view.findViewById(R.id.item_wall_rl_main);
            ivWallpaper = (ImageView) view.findViewById(R.id.iv_wallpaper);
            tvWallpaperName = (TextView) view.findViewById(R.id.item_grid_tv_wallpaper_name);
        }
    }
}
