/*
 * Shows the shared list of clear wallpapers in a two-column grid and loads it one page at a time.
 * Appconfig.clearList backs the adapter. The static page and hasNext, together with the instance
 * flag isLoading, track paging across requests. The first creation that has a network loads page
 * 1, gated by Appconfig.IS_CLEAR_CALLED. The scroll listener's onLoadMore asks for the next page,
 * and a swipe goes back to page 1 so that its response replaces the list. One callback parses
 * every page, handles the trailing placeholder entry, and shows either the grid or the empty-state
 * layout.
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

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragClearWallpaper extends Fragment {

    private ProgressBar progressBar;
    private RecyclerView rvClear;
    private WallpaperAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RelativeLayout rlNoWall;
    private TextView tvNoWall;
    private ProgressBar footerProgress;
    /**
     * Blocks a second page request while one is outstanding; it is set in onLoadMore and cleared
     * at the start of every response, error codes included.
     */
    private boolean isLoading = false;
    // Static like Appconfig.clearList, so a recreated fragment goes on from the pages in the list.
    private static boolean hasNext = false;
    private static int page = 1;
    private GridLayoutManager mGridLayoutManager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycler_view, container, false);
        // While this fragment is shown, it colours the activity's toolbar and makes the tab layout
        // and upload button visible; the snackbars below anchor on that upload button.
        getActivity().findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.fab_upload).setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        footerProgress = (ProgressBar) v.findViewById(R.id.footer_progress);
        // Same shared static list as the rest of the paging code, so items survive view recreation
        // and the callback's additions show after notifyDataSetChanged.
        adapter = new WallpaperAdapter(getContext(), Appconfig.clearList);
        rlNoWall = (RelativeLayout) v.findViewById(R.id.rl_no_wall);
        tvNoWall = (TextView) v.findViewById(R.id.tv_no_wall_found);
        tvNoWall.setText("Oops! No wallpapers found.");
        rvClear = (RecyclerView) v.findViewById(R.id.frag_latest_recycler_view);
        // Two columns; the span lookup below lets one view type fill the whole row.
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 takes the full row of the two-column grid
                if (adapter.getItemViewType(position) == 2) return 2;
                return 1;
            }
        });
        rvClear.setLayoutManager(mGridLayoutManager);
        rvClear.setHasFixedSize(true); // for keeping the width and height of Recyclerview same on insertion and removal of item
        rvClear.setAdapter(adapter);

        // Next pages are requested from this listener's onLoadMore, defined below.
        rvClear.addOnScrollListener(recyclerViewScrollListener);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the page and the listener are reset here; the old items stay visible until
                // the response arrives, and the callback then clears them because isRefreshing()
                // is still true.
                page = 1;
                recyclerViewScrollListener.onDataCleared();
                if (Utils.isNetworkAvailable(getContext())) {
                    getClearWallpaperApi();
                } else {
                    // Offline, the refresh spinner stops while page stays at 1 for the RETRY
                    // below.
                    swipeRefresh.setRefreshing(false);
                    Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT).setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Still a refresh: its answer replaces the list.
                            swipeRefresh.setRefreshing(true);
                            getClearWallpaperApi();
                        }
                    }).show();
                }
            }
        });


        if (Common.isNetworkAvailable(getContext()) == true) {
            // On a first load the list is emptied and page set to 1 before the request; no refresh
            // is running, so the callback appends page 1 to the emptied list.
            if (Appconfig.IS_CLEAR_CALLED == false) {
                Appconfig.IS_CLEAR_CALLED = true;
                progressBar.setVisibility(View.VISIBLE);
                Appconfig.clearList.clear();
                page = 1;
                getClearWallpaperApi();
            }

        } else {
            Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This RETRY requests the current page without showing the progress bar or
                    // setting IS_CLEAR_CALLED.
                    getClearWallpaperApi();
                }
            }).show();
        }
        return v;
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
            // For example, after page 1 with has_next "true", the first call sets page to 2 and
            // isLoading to true, and further calls do nothing until that response clears
            // isLoading.
            if (isLoading == false && hasNext == true) {
                isLoading = true;
                // The page is advanced before the request; isLoading stays true until a response
                // resets it.
                page++;
                footerProgress.setVisibility(View.VISIBLE);
                if (Common.isNetworkAvailable(getContext()) == true) {
                    getClearWallpaperApi();
                } else {
                    // Nothing was requested, so the next scroll or RETRY asks for this page again.
                    page--;
                    isLoading = false;
                    footerProgress.setVisibility(View.GONE);
                    Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT).setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Runs the same checks again, so page is advanced from the value
                            // restored above and no request starts if isLoading or hasNext has
                            // changed.
                            onLoadMore();
                        }
                    }).show();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getClearWallpaperApi() {
        // page is the third format argument of the URL template and is read when the request is
        // built, so onLoadMore must change it before calling here.
        new MyLoopJGet(getActivity(), "", onLoppJGetClearWallpaperCallComplete, getActivity().getResources().getString(R.string.url_get_clear_wallpaper, Utils.getAPIAccessKey(getContext()), Utils.getUserAccessKey(getContext()), page));
    }

    MyLoopJGet.OnLoopJGetCallComplete onLoppJGetClearWallpaperCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {
        @Override
        public void response(String result) {
            progressBar.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);
            try {
                isLoading = false;
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");
                // hasNext is read before response_code is checked, so an error response also
                // updates it; parseBoolean gives false for anything but "true" ignoring case, and
                // a missing "has_next" throws into the outer catch before the list is touched.
                hasNext = Boolean.parseBoolean(jsonObject.getString("has_next"));
                if (response_code.equalsIgnoreCase("1111")) {
                    // A refresh that is still running marks this response as page 1 of a new list,
                    // so the old items are dropped here instead of when the swipe began.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                        Appconfig.clearList.clear();
                    }
                    // The trailing placeholder is removed before this page is appended, so a
                    // placeholder can only ever sit after the last loaded page.
                    Utils.removeFooterRow(Appconfig.clearList);
                    JSONArray jsonArray = jsonObject.getJSONArray("clearWallpapersList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        Wallpaper wallpaper = new Wallpaper(jobj.getString("id"),
                                jobj.getString("name"),
                                jobj.getString("title"),
                                jobj.getString("original_url"),
                                jobj.getString("user_id"),
                                jobj.getString("full_name"),
                                jobj.getString("is_favorite"));
                        wallpaper.setViews(jobj.getString("views"));
                        wallpaper.setDownloads(jobj.getString("downloads"));
                        wallpaper.setResolution(jobj.getString("resolution"));
                        wallpaper.setSize(jobj.getString("size"));
                        wallpaper.setPhotographer_name(jobj.getString("photographer_name"));
                        wallpaper.setWebsite_name(jobj.getString("website_name"));
                        wallpaper.setLicence(jobj.getString("licence"));
                        wallpaper.setLicence_link(jobj.getString("licence_link"));
                        // Tags come as one comma-separated string; "sky,sea" gives [sky, sea], and
                        // an empty string gives a single empty tag. The copy into ArrayList makes
                        // the list resizable, which Arrays.asList alone is not.
                        String[] tags = jobj.getString("tags").split(",");
                        ArrayList<String> tagsList = new ArrayList<String>(Arrays.asList(tags));
                        wallpaper.setTags(tagsList);
                        Appconfig.clearList.add(wallpaper);

                    }
                    if (hasNext == true) {
                        // An entry with id "-1" and empty fields is appended after this page's
                        // items whenever the server reports more pages; the next page replaces it.
                        Appconfig.clearList.add(new Wallpaper("-1", "", "", "", "", "", ""));
                    }
                    // The placeholder counts toward the size, so a page with no items but has_next
                    // true still shows the grid instead of the empty-state layout.
                    if (Appconfig.clearList != null && Appconfig.clearList.size() > 0) {
                        rlNoWall.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        swipeRefresh.setVisibility(View.GONE);
                        rlNoWall.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        // Any response_code other than "1111" shows the first message of the
                        // "error" array; hasNext has already been updated, and any items in the
                        // list are left as they were.
                        Common.showAlertDialog(getContext(), "", jsonObject.getJSONArray("error").getString(0), false);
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
