/*
 * Shows the latest wallpapers in a two-column grid backed by the static Appconfig.latestList,
 * loaded from the server one page at a time. onCreateView wires up the grid, the scroll listener
 * and pull-to-refresh, and requests page 1 only when it finds Appconfig.IS_LATEST_CALLED false;
 * later views reuse whatever the list already holds. Each request goes through
 * getLatestWallpaperApi, which puts the current page into the URL and passes
 * onLoppJGetLatestWallpaperCallComplete as the handler for the answer. The handler appends the
 * parsed wallpapers and adds a footer placeholder while the server reports more pages. It then
 * shows either the grid or the empty-state layout. Scrolling moves page forward, while a refresh
 * sets it back to 1 so that the handler replaces the list instead of appending to it.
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

public class FragLatestWallpaper extends Fragment {

    private RelativeLayout rlNoWall;
    private TextView tvNoWall;
    /**
     * isLoading stops a second page request while one is in flight. hasNext starts false here, so
     * scrolling loads nothing until the first response sets it. hasNext and page are static like
     * Appconfig.latestList, so a recreated fragment goes on from the pages already in the list.
     */
    private boolean isLoading = false;
    private static boolean hasNext = false;
    private static int page = 1;
    private RecyclerView rvLatest;
    private WallpaperAdapter adapter;
    private ProgressBar progressBar, footerProgress;
    private GridLayoutManager mGridLayoutManager;
    private SwipeRefreshLayout swipeRefresh;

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
                System.out.println("IN SCROLLER...");
                isLoading = true;
                // page is raised before the request because getLatestWallpaperApi reads it into
                // the URL; after page 1, this asks for page 2.
                page++;
                footerProgress.setVisibility(View.VISIBLE);
                if (Common.isNetworkAvailable(getContext()))
                    getLatestWallpaperApi();
                else {
                    // Nothing was requested, so the next scroll or RETRY asks for this page again.
                    page--;
                    isLoading = false;
                    footerProgress.setVisibility(View.GONE);
                    // The snackbar is anchored to the activity's upload button view, so that view
                    // must exist in the hosting activity.
                    Snackbar.make(getActivity().findViewById(R.id.fab_upload),
                            "Check your connection and try again.", Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onLoadMore();
                                }
                            })
                            .show();
                }
            }
        }
    };

    /**
     * Android re-creates fragments through a public no-argument constructor, so this one must
     * stay.
     */
    public FragLatestWallpaper() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycler_view, container, false);

        // Every time the view is built, this resets the activity's toolbar colour, tab bar and
        // upload button to this screen's look.
        getActivity().findViewById(R.id.toolbar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        getActivity().findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.fab_upload).setVisibility(View.VISIBLE);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        footerProgress = (ProgressBar) v.findViewById(R.id.footer_progress);
        adapter = new WallpaperAdapter(getContext(), Appconfig.latestList);

        rlNoWall = (RelativeLayout) v.findViewById(R.id.rl_no_wall);
        tvNoWall = (TextView) v.findViewById(R.id.tv_no_wall_found);
        tvNoWall.setText("Oops! No wallpapers found.");

        rvLatest = (RecyclerView) v.findViewById(R.id.frag_latest_recycler_view);
        // Two columns: a wallpaper takes one span and the footer row takes both, as the lookup
        // below returns.
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);

        // The footer view type (2) spans the full row
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.getItemViewType(position) != 2) ? 1 : 2;
            }
        });

        rvLatest.setLayoutManager(mGridLayoutManager);
        // This tells RecyclerView that item changes never resize the RecyclerView itself, so it
        // skips a full layout pass on each change.
        rvLatest.setHasFixedSize(true);
        rvLatest.setAdapter(adapter);
        rvLatest.addOnScrollListener(recyclerViewScrollListener);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is not cleared here; the handler clears it only when the answer arrives
                // and isRefreshing() is still true, so the old items stay visible until then.
                page = 1;
                isLoading = false;
                if (Utils.isNetworkAvailable(getActivity())) {
                    recyclerViewScrollListener.onDataCleared();
                    getLatestWallpaperApi();
                } else {
                    swipeRefresh.setRefreshing(false);
                    Snackbar.make(getActivity().findViewById(R.id.fab_upload),
                            "Check your connection and try again.",
                            Snackbar.LENGTH_LONG)
                            .setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Still a refresh: its answer replaces the list.
                                    swipeRefresh.setRefreshing(true);
                                    getLatestWallpaperApi();
                                }
                            })
                            .show();
                }
            }
        });

        // The first load happens once per IS_LATEST_CALLED flag. When the flag is already set, the
        // view shows the static list as it stands and sends no request.
        if (Common.isNetworkAvailable(getContext())) {
            if (!Appconfig.IS_LATEST_CALLED) {
                Appconfig.IS_LATEST_CALLED = true;
                progressBar.setVisibility(View.VISIBLE);
                // The list is static and may still hold items from an earlier load, so it is
                // emptied before page 1 is fetched into it.
                Appconfig.latestList.clear();
                page = 1;
                getLatestWallpaperApi();
            }
        } else {
            Snackbar.make(getActivity().findViewById(R.id.fab_upload),
                    "Check your connection and try again.",
                    Snackbar.LENGTH_LONG)
                    .setAction("Retry", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry requests whatever page is current, without going through the
                            // first-load branch above.
                            getLatestWallpaperApi();
                        }
                    })
                    .show();
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getLatestWallpaperApi() {
        // The URL comes from a format string resource filled with the API key, the user key and
        // page, in that order, so the resource must take its arguments in the same order.
        new MyLoopJGet(getActivity(), "", onLoppJGetLatestWallpaperCallComplete, getActivity().getResources().getString(R.string.url_get_latest_wallpaper,
                Utils.getAPIAccessKey(getContext()),
                Utils.getUserAccessKey(getContext()),
                page));
    }

    MyLoopJGet.OnLoopJGetCallComplete onLoppJGetLatestWallpaperCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {
        @Override
        public void response(String result) {
            // Both spinners are hidden first, whether this answer is the first page, a further
            // page or an error.
            progressBar.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);
            try {
                // isLoading is cleared before parsing, so a malformed answer still lets the next
                // scroll ask again.
                isLoading = false;
                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");

                // has_next is read before the response code is checked, so an error answer also
                // updates it. Boolean.parseBoolean gives true only for "true" in any letter case;
                // any other text, or a missing key (which throws and jumps to the catch), leaves
                // scrolling blocked.
                hasNext = Boolean.parseBoolean(jsonObject.getString("has_next"));

                if (response_code.equalsIgnoreCase("1111")) {
                    // A spinning refresh marks this answer as page 1 of a refresh, so the old
                    // items are dropped; otherwise the page is appended.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                        Appconfig.latestList.clear();
                    }
                    // The previous page's placeholder row is removed, so new items follow the last
                    // real wallpaper.
                    Utils.removeFooterRow(Appconfig.latestList);
                    JSONArray jsonArray = jsonObject.getJSONArray("latestWallpapersList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // getString throws when any key is missing. That jumps to the outer catch,
                        // leaving the items already added from this page in the list with no
                        // notifyDataSetChanged call.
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
                        // The tags are split on commas without trimming: "sky, sea" gives "sky"
                        // and " sea", and an empty string gives a single empty tag.
                        String[] tags = jobj.getString("tags").split(",");
                        ArrayList<String> tagsList = new ArrayList<String>(Arrays.asList(tags));
                        wallpaper.setTags(tagsList);
                        Appconfig.latestList.add(wallpaper);

                    }

                    // Placeholder item for the footer loader; the next page replaces it
                    if (hasNext)
                        Appconfig.latestList.add(new Wallpaper("-1", "", "", "", "", "", ""));

                    // The placeholder counts toward the size, so an empty page that reports
                    // has_next still shows the grid rather than the empty-state layout.
                    if (Appconfig.latestList != null && Appconfig.latestList.size() > 0) {
                        rlNoWall.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        swipeRefresh.setVisibility(View.GONE);
                        rlNoWall.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        // Only the first entry of the error array is shown. A missing or empty
                        // array is caught here and only printed.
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
