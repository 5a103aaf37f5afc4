/*
 * Shows the user's favourite wallpapers in a two-column grid, loaded page by page into the shared
 * static list Appconfig.favoriteList. Each view creation with a network clears the list and asks
 * for page 1. The scroll listener asks for the next page, and pull-to-refresh goes back to page 1.
 * All three paths share page, isLoading and hasNext, and feed one callback that parses the answer
 * and adds its entries. That callback clears the list first only while the refresh spinner is
 * showing, so later pages are added after earlier ones.
 */
package com.velvalix.wallpapers.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.adapter.WallpaperAdapter;
import com.velvalix.wallpapers.android.client.MyLoopJGet;
import com.velvalix.wallpapers.android.footerloader.RecyclerViewScrollListener;
import com.velvalix.wallpapers.android.pojo.Wallpaper;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Common;
import com.velvalix.wallpapers.android.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragFavoriteWallpaper extends Fragment {

    private RecyclerView rvFavorite;
    private WallpaperAdapter adapter;
    private ProgressBar progressBar, footerProgress;
    private RelativeLayout rlNoWall;
    private TextView tvNoWall;
    private GridLayoutManager mGridLayoutManager;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * True from the moment a next-page request is made until its answer arrives; onLoadMore
     * ignores scroll triggers while it is set.
     */
    private boolean isLoading = false;
    /**
     * Taken from the last answer's has_next; once false, scrolling to the end asks for nothing
     * more.
     */
    private boolean hasNext = true;
    /**
     * Page number sent in the URL, starting at 1; it goes up by one for each next-page request.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycler_view, container, false);

        // The host activity's toolbar, tab layout and upload button are restyled on every view
        // creation, so the activity must contain these ids.
        getActivity().findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.fab_upload).setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        footerProgress = (ProgressBar) v.findViewById(R.id.footer_progress);

        adapter = new WallpaperAdapter(getContext(), Appconfig.favoriteList);
        rlNoWall = (RelativeLayout) v.findViewById(R.id.rl_no_wall);
        tvNoWall = (TextView) v.findViewById(R.id.tv_no_wall_found);
        tvNoWall.setText(getResources().getString(R.string.error_no_wall_favorite));
        rvFavorite = (RecyclerView) v.findViewById(R.id.frag_latest_recycler_view);
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);

        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 spans both columns, everything else takes one
                return adapter.getItemViewType(position) != 2 ? 1 : 2;
            }
        });
        rvFavorite.setLayoutManager(mGridLayoutManager);
        rvFavorite.setHasFixedSize(true);
        rvFavorite.setAdapter(adapter);
        // The listener is a field initialised when the fragment is built, so it already exists
        // when it is attached here.
        rvFavorite.addOnScrollListener(recyclerViewScrollListener);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the page is reset here; the old entries stay visible until the answer
                // arrives, because the callback clears the list only when it sees the refresh
                // spinner running.
                page = 1;
                recyclerViewScrollListener.onDataCleared();
                if (Utils.isNetworkAvailable(getContext())) {
                    getFavoriteWallpaperApi();
                } else {
                    // Offline, the spinner is stopped at once; page is already back to 1, so RETRY
                    // asks for the first page.
                    swipeRefresh.setRefreshing(false);
                    Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Still a refresh: its answer replaces the list.
                                    swipeRefresh.setRefreshing(true);
                                    getFavoriteWallpaperApi();
                                }
                            }).show();
                }
            }
        });

        // There is no once-only flag here, so favourites are cleared and fetched again from page 1
        // on every view creation.
        if (Common.isNetworkAvailable(getContext())) {
            progressBar.setVisibility(View.VISIBLE);
            // Clearing here and starting at page 1 means each new view rebuilds the favourites
            // from scratch instead of adding a second copy.
            Appconfig.favoriteList.clear();
            page = 1;
            getFavoriteWallpaperApi();
        } else {
            Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // This RETRY requests page 1 without the progress bar or refresh
                            // spinner, so its entries are added to the cleared list.
                            getFavoriteWallpaperApi();
                        }
                    }).show();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the shared list on return, so changes made to Appconfig.favoriteList
        // elsewhere are shown.
        adapter.notifyDataSetChanged();
    }

    private void getFavoriteWallpaperApi() {
        // The page number goes into the URL as well; for example, after two next-page requests
        // from page 1 it asks for page 3.
        new MyLoopJGet(getActivity(), "", onLoppJGetFavoriteWallpaperCallComplete, getActivity().getResources().getString(R.string.url_favorite_wallpaper_list, Utils.getAPIAccessKey(getContext()), Utils.getUserAccessKey(getContext()), page));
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
            // Both guards must hold: a second trigger while a page is still on its way, or any
            // trigger after has_next was false, does nothing.
            if (!isLoading && hasNext) {
                isLoading = true;
                // The page is moved forward before the request, so if page is 2 this call asks for
                // page 3.
                page++;
                footerProgress.setVisibility(View.VISIBLE);
                if (Common.isNetworkAvailable(getContext())) {
                    getFavoriteWallpaperApi();
                } else {
                    // Nothing was requested, so the next scroll or RETRY asks for this page again.
                    page--;
                    isLoading = false;
                    footerProgress.setVisibility(View.GONE);
                    Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // RETRY goes back through onLoadMore, so the guards are
                                    // checked again and the restored page is moved forward once
                                    // more.
                                    onLoadMore();
                                }
                            }).show();
                }
            }
        }
    };

    MyLoopJGet.OnLoopJGetCallComplete onLoppJGetFavoriteWallpaperCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {
        @Override
        public void response(String result) {
            // Both spinners are hidden before parsing, so they stop even when the answer cannot be
            // read.
            progressBar.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);

            try {
                // Cleared before parsing, so an unreadable answer still lets the next scroll ask
                // again.
                isLoading = false;
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");
                // hasNext is read before the response code is checked; parseBoolean gives true
                // only for "true" in any case, so any other text stops paging, and a missing key
                // throws to the catch with hasNext left as it was.
                hasNext = Boolean.parseBoolean(jsonObject.getString("has_next"));

                if (response_code.equalsIgnoreCase("1111")) {

                    // The running refresh spinner marks an answer to a refresh, which replaces the
                    // list; next-page answers are added at the end instead.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                        Appconfig.favoriteList.clear();
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("favoriteWallpapersList");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);

                        // Every key read for an entry must be present; a missing one throws to the
                        // outer catch, leaving earlier entries in the list without notifying the
                        // adapter.
                        Wallpaper wallpaper = new Wallpaper(jobj.getString("id"), jobj.getString("name"), jobj.getString("title"), jobj.getString("original_url"), jobj.getString("user_id"), jobj.getString("full_name"), "");
                        wallpaper.setViews(jobj.getString("views"));
                        wallpaper.setDownloads(jobj.getString("downloads"));
                        wallpaper.setResolution(jobj.getString("resolution"));
                        wallpaper.setSize(jobj.getString("size"));
                        wallpaper.setPhotographer_name(jobj.getString("photographer_name"));
                        wallpaper.setWebsite_name(jobj.getString("website_name"));
                        wallpaper.setLicence(jobj.getString("licence"));
                        wallpaper.setLicence_link(jobj.getString("licence_link"));
                        wallpaper.setFavorite_id(jobj.getString("favorite_id"));

                        Appconfig.favoriteList.add(wallpaper);

                    }

                    if (hasNext) {
                    }

                    // When an answer leaves the list empty, the grid is hidden and the
                    // no-wallpaper panel shows the favourites message set in onCreateView.
                    if (Appconfig.favoriteList != null && Appconfig.favoriteList.size() > 0) {
                        rlNoWall.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        swipeRefresh.setVisibility(View.GONE);
                        rlNoWall.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A code other than "1111" shows the first "error" message; the list is not
                    // cleared even when this answered a refresh.
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        Common.showAlertDialog(getContext(), "", jsonArray.getString(0), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // An error or unreadable answer ends a refresh too.
                swipeRefresh.setRefreshing(false);
            }
        }
    };


}
