/*
 * Lists collections with the same row layout and holder setup as the category list.
 * onBindViewHolder shows each entry's name and wires a click on the row. The click writes the
 * entry's id into Appconfig.CATEGORY_ID and its name into Appconfig.COLLECTION_NAME, then opens
 * CollectionWallpaperActivity. Only the static fields pass the selection on, because the Intent
 * has no extras.
 */
package com.velvalix.wallpapers.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalix.wallpapers.android.Home;
import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.activity.CollectionWallpaperActivity;
import com.velvalix.wallpapers.android.pojo.CategoryList;
import com.velvalix.wallpapers.android.util.Appconfig;

import java.util.ArrayList;

public class CollectionListAdapter extends RecyclerView.Adapter<CollectionListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<CategoryList> rowItems;
    private LayoutInflater inflater;

    /**
     * The list is held by reference, so getItemCount always reports the caller's current size.
     */
    public CollectionListAdapter(Context context, ArrayList<CategoryList> rowItems) {
        this.mContext = context;
        this.rowItems = rowItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This uses the same item_list_view row as the category list, so the view ids in
        // ViewHolder match that layout.
        return new ViewHolder(inflater.inflate(R.layout.item_list_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvCategoryName.setText(rowItems.get(position).getName());
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The collection id goes into the shared CATEGORY_ID field. Only the name has a
                // collection-specific field.
                Appconfig.CATEGORY_ID = rowItems.get(position).getId();
                Appconfig.COLLECTION_NAME = rowItems.get(position).getName();
                // The context is cast to Home on the next line to override the transition, so this
                // adapter must be created with a Home activity.
                mContext.startActivity(new Intent(mContext, CollectionWallpaperActivity.class));
                ((Home) mContext).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rowItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout rlMain;
        /**
         * tvCounter is styled but never filled by this adapter.
         */
        private final TextView tvCategoryName, tvCounter;
        private final Typeface robotoLight;

        public ViewHolder(View view) {
            super(view);
            rlMain = (RelativeLayout) view.findViewById(R.id.item_list_rl_main);
            tvCategoryName = (TextView) view.findViewById(R.id.item_list_view_category_name);
            tvCounter = (TextView) view.findViewById(R.id.item_list_view_category_count);
            // The typeface is created from assets once for every holder constructed.
            robotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
            tvCategoryName.setTypeface(robotoLight);
            tvCounter.setTypeface(robotoLight);
        }
    }
}
