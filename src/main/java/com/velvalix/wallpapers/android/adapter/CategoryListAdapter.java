/*
 * Shows category names as a list, one row per CategoryList entry. The row layout and its views are
 * found once per holder in ViewHolder, and onBindViewHolder fills the name and sets a click
 * listener on the row. A tap copies that entry's id and name into static Appconfig fields, starts
 * CategoryWallpaperActivity and swaps in slide animations. No extras are put on the Intent, so the
 * Appconfig fields are the only hand-off.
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
import com.velvalix.wallpapers.android.activity.CategoryWallpaperActivity;
import com.velvalix.wallpapers.android.pojo.CategoryList;
import com.velvalix.wallpapers.android.util.Appconfig;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<CategoryList> rowItems;
    private LayoutInflater inflater;

    /**
     * The adapter keeps the caller's list reference rather than a copy, so getItemCount and each
     * bind read its current contents.
     */
    public CategoryListAdapter(Context context, ArrayList<CategoryList> rowItems) {
        this.mContext = context;
        this.rowItems = rowItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the root's layout params while leaving the
        // attaching to RecyclerView.
        return new ViewHolder(inflater.inflate(R.layout.item_list_view, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvCategoryName.setText(rowItems.get(position).getName());
        holder.rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both static fields are set before startActivity because the Intent built below
                // carries no data of its own.
                Appconfig.CATEGORY_ID = rowItems.get(position).getId();
                Appconfig.CATEGORY_NAME = rowItems.get(position).getName();
                // The cast on the next line means the context must be a Home activity, or the
                // click throws ClassCastException after the activity has started.
                mContext.startActivity(new Intent(mContext, CategoryWallpaperActivity.class));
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
         * tvCounter only gets the font here; nothing in this adapter sets its text.
         */
        private final TextView tvCategoryName, tvCounter;
        private final Typeface robotoLight;

        public ViewHolder(View view) {
            super(view);
            rlMain = (RelativeLayout) view.findViewById(R.id.item_list_rl_main);
            tvCategoryName = (TextView) view.findViewById(R.id.item_list_view_category_name);
            tvCounter = (TextView) view.findViewById(R.id.item_list_view_category_count);
            // Each new holder loads the font from assets again, so the cost grows with the number
            // of holders RecyclerView creates.
            robotoLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
            tvCategoryName.setTypeface(robotoLight);
            tvCounter.setTypeface(robotoLight);
        }
    }
}
