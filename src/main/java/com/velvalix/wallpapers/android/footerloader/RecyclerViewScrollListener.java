package com.velvalix.wallpapers.android.footerloader;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reports the scroll direction, and asks for the next page when the last item comes into view:
 * once for each list length, until the end leaves the view or the list starts again.
 */
public abstract class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /** The item count at the last onLoadMore; -1 when the end is out of view. */
    private int loadMoreAtCount = -1;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
            onScrollDown();
        } else if (dy < 0) {
            onScrollUp();
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int total = layoutManager.getItemCount();
        if (total > 0 && layoutManager.findLastVisibleItemPosition() == total - 1) {
            if (total != loadMoreAtCount) {
                loadMoreAtCount = total;
                onLoadMore();
            }
        } else {
            loadMoreAtCount = -1;
        }
    }

    public void onDataCleared() {
        loadMoreAtCount = -1;
    }

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    public abstract void onLoadMore();
}
