/*
 * Shows popular wallpapers in a two-column grid, filtered by a spinner choice of all, weekly or
 * monthly, and loaded from the server one page at a time. Each time the view is built,
 * Appconfig.popularList is replaced by a new list that the adapter and the response handler share.
 * onCreateView sends no request itself; loading starts from the spinner's selection listener,
 * which sets FILTER, empties the list and asks for page 1. Scrolling asks for the next page of the
 * same filter, and pull-to-refresh reloads page 1. getPopularWallpaperApi builds each URL from
 * FILTER and page. onLoppJGetPopularWallpaperCallComplete parses each answer, appends to or
 * replaces the list, and switches between the grid and the empty-state layout.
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
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.adapter.WallpaperAdapter;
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

public class FragPopularWallpaper extends Fragment {

    private boolean isLoading = false;
    /**
     * Unlike the latest screen, these are instance fields and hasNext starts true, so a scroll can
     * request a page before any answer has arrived.
     */
    private boolean hasNext = true;

    private int page = 1;
    private Spinner spFilter;
    private ProgressBar progressBar, footerProgress;
    private SwipeRefreshLayout swipeRefresh;
    private WallpaperAdapter adapter;
    private GridLayoutManager mGridLayoutManager;
    private RecyclerView rvPopular;
    private RelativeLayout rlNoWall;
    private TextView tvNoWall;
    /**
     * FILTER stays null until the spinner reports a selection at position 0, 1 or 2, and it is
     * sent in the URL as it stands.
     */
    private String FILTER;

    //FOR LOAD MORE HANDLING
    RecyclerViewScrollListener recyclerViewScrollListener = new RecyclerViewScrollListener() {
        @Override
        public void onScrollUp() {
        }

        @Override
        public void onScrollDown() {
        }

        @Override
        public void onLoadMore() {
            if (!isLoading && hasNext) {
                isLoading = true;
                // page is raised before the call because getPopularWallpaperApi reads it into the
                // URL, together with the current FILTER.
                page++;
                footerProgress.setVisibility(View.VISIBLE);
                if (Common.isNetworkAvailable(getContext()))
                    getPopularWallpaperApi();
                else {
                    // Nothing was requested, so the next scroll or RETRY asks for this page again.
                    page--;
                    isLoading = false;
                    footerProgress.setVisibility(View.GONE);
                    Snackbar
                            .make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onLoadMore();
                                }
                            })
                            .show();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_popular_wallpaper, container, false);

        getActivity().findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.fab_upload).setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) v.findViewById(R.id.frag_popular_progress_bar);
        footerProgress = (ProgressBar) v.findViewById(R.id.frag_popular_footer_progress);

        // A new list is assigned on every view creation, so the popular items never carry over
        // from an earlier view the way the latest list does. The adapter is given this same
        // object, so that later adds and clears reach it.
        Appconfig.popularList = new ArrayList<>();
        adapter = new WallpaperAdapter(getContext(), Appconfig.popularList);

        rlNoWall = (RelativeLayout) v.findViewById(R.id.rl_no_wall);
        tvNoWall = (TextView) v.findViewById(R.id.tv_no_wall_found);
        tvNoWall.setText("Oops! No wallpapers found.");

        rvPopular = (RecyclerView) v.findViewById(R.id.frag_popular_recycler_view);
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);

        // The footer view type (2) spans the full row
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.getItemViewType(position) != 2) ? 1 : 2;
            }
        });

        rvPopular.setLayoutManager(mGridLayoutManager);
        rvPopular.setHasFixedSize(true);
        rvPopular.setAdapter(adapter);
        rvPopular.addOnScrollListener(recyclerViewScrollListener);

        spFilter = (Spinner) v.findViewById(R.id.popular_sp_popular_filter);
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Positions outside 0 to 2 leave FILTER unchanged.
                if (position == 0) {
                    FILTER = "all";
                } else if (position == 1) {
                    FILTER = "weekly";
                } else if (position == 2) {
                    FILTER = "monthly";
                }
                // A new filter starts again from its first page, and the old filter's items go,
                // online or not, because the response handler only appends.
                page = 1;
                // The grid is emptied and redrawn at once, so the old filter's wallpapers do not
                // show while the new page loads.
                Appconfig.popularList.clear();
                adapter.notifyDataSetChanged();

                if (Common.isNetworkAvailable(getContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    getPopularWallpaperApi();
                } else
                    Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Retry sends the request without showing the full-screen
                                    // progress bar; the list was already emptied above.
                                    getPopularWallpaperApi();
                                }
                            })
                            .show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.popular_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 is requested for the current FILTER. The old items remain until the
                // handler sees the refresh still spinning and clears the list.
                page = 1;
                recyclerViewScrollListener.onDataCleared();
                if (Utils.isNetworkAvailable(getContext())) {
                    getPopularWallpaperApi();
                } else {
                    swipeRefresh.setRefreshing(false);
                    Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Still a refresh: its answer replaces the list.
                                    swipeRefresh.setRefreshing(true);
                                    getPopularWallpaperApi();
                                }
                            })
                            .show();
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getPopularWallpaperApi() {
        // The URL format resource takes its arguments in this order: API key, user key, filter,
        // page. Changing one side means changing the other.
        new MyLoopJGet(getActivity(), "",
                onLoppJGetPopularWallpaperCallComplete,
                getActivity().getResources().getString(R.string.url_popular_wallpaper_list,
                        Utils.getAPIAccessKey(getContext()),
                        Utils.getUserAccessKey(getContext()),
                        FILTER,
                        page));
    }

    MyLoopJGet.OnLoopJGetCallComplete onLoppJGetPopularWallpaperCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {
        @Override
        public void response(String result) {
            // Both progress indicators are hidden before anything is parsed, so they go away on
            // success, on an error code and on an unreadable answer.
            progressBar.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);
            try {
                // This is reset first so that any exception below still leaves load-more free to
                // try again.
                isLoading = false;
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");

                // has_next is updated even when the code is not a success. Only text equal to
                // "true", ignoring case, allows further pages.
                hasNext = Boolean.parseBoolean(jsonObject.getString("has_next"));
                if (response_code.equalsIgnoreCase("1111")) {
                    // A spinning refresh means the list is replaced by this page; with no refresh,
                    // the page is appended after the existing items.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                        Appconfig.popularList.clear();
                    }
                    // The trailing placeholder from the last page is taken out before new rows are
                    // added after it.
                    Utils.removeFooterRow(Appconfig.popularList);
                    JSONArray jsonArray = jsonObject.getJSONArray("popularWallpapersList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // A missing key makes getString throw, which skips the rest of the page
                        // and the adapter notification. Rows added before the failure remain in
                        // the list.
                        Wallpaper wallpaper = new Wallpaper(
                                jobj.getString("id"),
                                jobj.getString("name"),
                                jobj.getString("title"),
                                jobj.getString("original_url"),
                                jobj.getString("user_id"),
                                jobj.getString("full_name"),
                                jobj.getString("is_favorite")
                        );
                        wallpaper.setViews(jobj.getString("views"));
                        wallpaper.setDownloads(jobj.getString("downloads"));
                        wallpaper.setResolution(jobj.getString("resolution"));
                        wallpaper.setSize(jobj.getString("size"));
                        wallpaper.setPhotographer_name(jobj.getString("photographer_name"));
                        wallpaper.setWebsite_name(jobj.getString("website_name"));
                        wallpaper.setLicence(jobj.getString("licence"));
                        wallpaper.setLicence_link(jobj.getString("licence_link"));
                        // Tags come as one comma-separated string: "city,night" becomes two
                        // entries, and surrounding spaces are kept.
                        String[] tags = jobj.getString("tags").split(",");
                        ArrayList<String> tagsList = new ArrayList<String>(Arrays.asList(tags));
                        wallpaper.setTags(tagsList);
                        Appconfig.popularList.add(wallpaper);

                    }
                    // Placeholder item for the footer loader; the next page replaces it
                    if (hasNext)
                        Appconfig.popularList.add(new Wallpaper("-1", "", "", "", "", "", ""));

                    // A page with no wallpapers but has_next true still holds the placeholder, so
                    // its size of 1 keeps the grid visible.
                    if (Appconfig.popularList != null && Appconfig.popularList.size() > 0) {
                        rlNoWall.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();

                    } else {
                        swipeRefresh.setVisibility(View.GONE);
                        rlNoWall.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        // The dialog shows the first message of the error array. If the array
                        // cannot be read, the exception is printed and nothing is shown.
                        String error = jsonObject.getJSONArray("error").getString(0);
                        Common.showAlertDialog(getContext(), "", error, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // An error or unreadable answer ends a refresh too.
                swipeRefresh.setRefreshing(false);
            }
        }
    };


}
