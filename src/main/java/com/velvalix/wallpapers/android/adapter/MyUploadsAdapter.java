/*
 * Shows the user's uploaded wallpapers as square thumbnails, each with a title and a status icon.
 * Rows are built by FooterLoaderAdapter's hooks, getYourItemViewHolder and bindYourViewHolder,
 * which both use the item_myuploads layout. Binding loads the thumbnail with Glide and maps the
 * status string to an icon. A tap stores the wallpaper id in Appconfig.WALLPAPER_ID and opens
 * WallpaperDetailActivity with a shared-element transition on the thumbnail.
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
import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.activity.WallpaperDetailActivity;
import com.velvalix.wallpapers.android.footerloader.FooterLoaderAdapter;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Utils;

import java.util.ArrayList;

public class MyUploadsAdapter extends FooterLoaderAdapter<Wallpaper> {

    private Context mContext;
    private ArrayList<Wallpaper> rowItems;
    private LayoutInflater inflater;

    /**
     * The context is passed on to FooterLoaderAdapter and also kept here for Glide, resources and
     * starting activities.
     */
    public MyUploadsAdapter(Context context, ArrayList<Wallpaper> rowItems) {
        super(context);
        this.mContext = context;
        this.rowItems = rowItems;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This returns the same holder type as getYourItemViewHolder, so bindYourViewHolder can
        // cast any holder it receives to ViewHolder.
        return new ViewHolder(inflater.inflate(R.layout.item_myuploads, parent, false));
    }

    @Override
    public int getItemCount() {
        // The count is the size of rowItems alone.
        return rowItems.size();
    }

    @Override
    public long getYourItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_myuploads, parent, false));
    }

    @Override
    public void bindYourViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecyclerView.ViewHolder) {
            // The thumbnail URL is the url_wallpaper_thumb string with the wallpaper's name
            // appended. The placeholder shows until Glide finishes.
            Glide.with(mContext).load(mContext.getResources().getString(R.string.url_wallpaper_thumb) + rowItems.get(position).getName())
                    .placeholder(R.drawable.ic_placeholder).into(((ViewHolder)holder).ivWallpaper);
            // Status: 0 = uploaded, 1 = approved, 2 = hidden
            if (rowItems.get(position).getStatus().equals("0")) {
                ((ViewHolder)holder).ivStatus.setImageResource(R.drawable.ic_file_upload_white_18dp);
            } else if (rowItems.get(position).getStatus().equals("1")) {
                ((ViewHolder)holder).ivStatus.setImageResource(R.drawable.ic_done_all_white_18dp);
            } else if (rowItems.get(position).getStatus().equals("2")) {
                ((ViewHolder)holder).ivStatus.setImageResource(R.drawable.ic_visibility_off_white_18dp);
            }
            ((ViewHolder)holder).tvWallpaperName.setText(rowItems.get(position).getTitle());
            ((ViewHolder)holder).rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id goes into a static field before the activity starts, since the Intent
                    // carries nothing.
                    Appconfig.WALLPAPER_ID = rowItems.get(position).getId();
                    Intent intent = new Intent(mContext, WallpaperDetailActivity.class);
                    // The context is cast to Activity for the scene transition, and "wall" is the
                    // transition name that the shared thumbnail is matched by.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity)mContext,
                            ((ViewHolder)holder).ivWallpaper, "wall");
                    mContext.startActivity(intent, options.toBundle());
                }
            });
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlMain;
        private final ImageView ivWallpaper, ivStatus;
        private final TextView tvWallpaperName;
        private final Typeface robotoLight;

        public ViewHolder(View view) {
            super(view);
            rlMain = (RelativeLayout) view.findViewById(R.id.item_my_upload_rl_main);
            ivWallpaper = (ImageView) view.findViewById(R.id.item_my_upload_iv_wallpaper);
            ivStatus = (ImageView) view.findViewById(R.id.item_my_upload_iv_status);
            tvWallpaperName = (TextView) view.findViewById(R.id.item_my_upload_tv_wallpaper_name);
            // The thumbnail is made square at half of Utils.getDeviceWidth. For example, 1080
            // gives 540 by 540, and integer division turns 1081 into 540 as well.
            int width = Utils.getDeviceWidth(mContext) / 2;
            int height = width;
            ViewGroup.LayoutParams params = ivWallpaper.getLayoutParams();
            params.width = width;
            params.height = height;
            ivWallpaper.setLayoutParams(params);
            // The condensed light font is loaded per holder and then shown bold through
            // setTypeface's style argument.
            robotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/RobotoCondensed-Light.ttf");
            tvWallpaperName.setTypeface(robotoLight, Typeface.BOLD);
        }
    }
}
