package com.velvalix.wallpapers.android.footerloader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Base of the paged grids: binding and item ids go to the subclass's own methods, and the
 * screens tell it whether a page is loading.
 */
public abstract class FooterLoaderAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected boolean showLoader;

    /** The subclasses inflate their own rows; the context is theirs to keep. */
    public FooterLoaderAdapter(Context context) {
    }

    @Override
    public long getItemId(int position) {
        return getYourItemId(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindYourViewHolder(holder, position);
    }

    public void showLoading(boolean status) {
        showLoader = status;
    }

    public abstract long getYourItemId(int position);

    public abstract RecyclerView.ViewHolder getYourItemViewHolder(ViewGroup parent);

    public abstract void bindYourViewHolder(RecyclerView.ViewHolder holder, int position);
}
