/*
 * Shows a vertical list of collections fetched from the server and kept in the shared static list
 * Appconfig.collectionList. The adapter is built on that list, and each update is shown by filling
 * the list and then calling notifyDataSetChanged. onCreateView asks for the list only while
 * Appconfig.IS_COLLECTION_LIST_CALLED is false, so later view creations show whatever the list
 * already holds. Pull-to-refresh empties the list and asks again. getCollectionListApi hands the
 * URL and callback to MyLoopJGet, and the callback parses the answer, adds each entry and picks
 * between the list and the empty-state panel.
 */
package com.velvalix.wallpapers.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.adapter.CollectionListAdapter;
import com.velvalix.wallpapers.android.client.MyLoopJGet;
import com.velvalix.wallpapers.android.pojo.CategoryList;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Common;
import com.velvalix.wallpapers.android.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragCollectionList extends Fragment {

    private RecyclerView rvCollection;
    private CollectionListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private RelativeLayout rlNoWall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycler_view, null);

        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        // The callback only ever adds to Appconfig.collectionList, so anything that should replace
        // the list must clear it first, as onRefresh does.
        adapter = new CollectionListAdapter(getContext(), Appconfig.collectionList);
        rlNoWall = (RelativeLayout) v.findViewById(R.id.rl_no_wall);
        rvCollection = (RecyclerView) v.findViewById(R.id.frag_latest_recycler_view);
        rvCollection.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCollection.setHasFixedSize(true);
        rvCollection.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing before the request makes the answer replace the old entries rather than
                // follow them; if there is no network the list stays empty until RETRY succeeds.
                Appconfig.collectionList.clear();
                adapter.notifyDataSetChanged();
                if (Utils.isNetworkAvailable(getContext())) {
                    getCollectionListApi();
                } else {
                    swipeRefresh.setRefreshing(false);
                    Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getCollectionListApi();
                                }
                            }).show();
                }
            }
        });

        if (Common.isNetworkAvailable(getContext())) {
            // The flag is set before the answer arrives, so it stays true even if that request
            // fails, and only refresh or RETRY fetches again after that.
            if(!Appconfig.IS_COLLECTION_LIST_CALLED){
                Appconfig.IS_COLLECTION_LIST_CALLED = true;
                progressBar.setVisibility(View.VISIBLE);
                getCollectionListApi();
            }
        } else {
            // When offline the flag is left false, so the next view creation tries again; RETRY
            // here requests without showing the progress bar.
            Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getCollectionListApi();
                        }
                    }).show();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getCollectionListApi() {
        // The URL comes from a string resource filled with the API access key and the user access
        // key.
        new MyLoopJGet(getActivity(), "", onLoppJGetCollectionListCallComplete, getActivity().getResources().getString(R.string.url_get_collection_list, Utils.getAPIAccessKey(getContext()), Utils.getUserAccessKey(getContext())));
    }

    MyLoopJGet.OnLoopJGetCallComplete onLoppJGetCollectionListCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {
        @Override
        public void response(String result) {
            // Both spinners are stopped before parsing, so they stop even when the answer cannot
            // be read.
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);

            try {

                JSONObject jsonObject = new JSONObject(result);
                String response_code = jsonObject.getString("response_code");

                // Only the code "1111" counts as success; any other code shows the first entry of
                // the "error" array in a dialog and leaves the list unchanged.
                if (response_code.equalsIgnoreCase("1111")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("collectionList");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);

                        // Each entry must carry id, name and total_wallpapers; a missing key
                        // throws to the outer catch, leaving the entries added so far in the list
                        // but without notifying the adapter.
                        CategoryList collection = new CategoryList(jobj.getString("id"), jobj.getString("name"), jobj.getString("total_wallpapers"));
                        Appconfig.collectionList.add(collection);

                    }

                    // An empty "collectionList" array leaves the list empty here, so the grid is
                    // hidden and the no-wallpaper panel is shown instead.
                    if (Appconfig.collectionList != null && Appconfig.collectionList.size() > 0) {
                        rlNoWall.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        swipeRefresh.setVisibility(View.GONE);
                        rlNoWall.setVisibility(View.VISIBLE);
                    }

                } else {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("error");
                        Common.showAlertDialog(getContext(), "", jsonArray.getString(0), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


}
