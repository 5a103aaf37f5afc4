/*
 * Shows the shared category list in a vertical RecyclerView and fills it from one GET request.
 * Appconfig.categoryList backs the adapter and outlives this fragment.
 * Appconfig.IS_CATEGORY_LIST_CALLED lets only the first view creation that has a network request
 * the list on its own, so later views reuse the stored items. A swipe empties the list and
 * requests it again. The callback appends the parsed categories and then shows either the list or
 * the empty-state layout.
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
import android.widget.TextView;

import com.velvalix.wallpapers.android.R;
import com.velvalix.wallpapers.android.adapter.CategoryListAdapter;
import com.velvalix.wallpapers.android.client.MyLoopJGet;
import com.velvalix.wallpapers.android.pojo.CategoryList;
import com.velvalix.wallpapers.android.util.Appconfig;
import com.velvalix.wallpapers.android.util.Common;
import com.velvalix.wallpapers.android.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragCategoryList extends Fragment {

    private ProgressBar progressBar;
    private RecyclerView rvCategory;
    private CategoryListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Empty-state layout, shown in place of the swipe layout when the shared list is still empty
     * after a successful response.
     */
    private RelativeLayout rlNoWall;
    private TextView tvNoWall;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recycler_view, null);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        // The adapter is built on the shared static list itself, so items added in the callback
        // appear after notifyDataSetChanged, and items loaded by an earlier instance show at once.
        adapter = new CategoryListAdapter(getContext(), Appconfig.categoryList);
        rlNoWall = (RelativeLayout) v.findViewById(R.id.rl_no_wall);
        tvNoWall = (TextView) v.findViewById(R.id.tv_no_wall_found);
        tvNoWall.setText("Oops! No wallpapers found.");
        rvCategory = (RecyclerView) v.findViewById(R.id.frag_latest_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategory.setLayoutManager(layoutManager);
        rvCategory.setHasFixedSize(true); // for keeping the width and height of Recyclerview same on insertion and removal of item
        rvCategory.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);

        swipeRefresh.setColorSchemeResources(R.color.colorAccent);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the adapter told before the request, so the response's
                // items replace the old ones instead of being appended to them; if no answer
                // comes, the list stays empty.
                Appconfig.categoryList.clear();
                adapter.notifyDataSetChanged();
                if (Utils.isNetworkAvailable(getContext())) {
                    getCategoryListApi();
                } else {
                    // Offline, the spinner stops at once; RETRY requests directly without clearing
                    // again, since the list was already emptied above.
                    swipeRefresh.setRefreshing(false);
                    Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT).setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getCategoryListApi();
                        }
                    }).show();
                }
            }
        });


        // The flag is set before the request so a recreated view does not load again; on the
        // offline path it stays unset, so a later creation with a network still loads
        // automatically.
        if (Common.isNetworkAvailable(getContext()) == true) {
            if (Appconfig.IS_CATEGORY_LIST_CALLED == false) {
                Appconfig.IS_CATEGORY_LIST_CALLED = true;
                progressBar.setVisibility(View.VISIBLE);
                getCategoryListApi();
            }

        } else {
            Snackbar.make(getActivity().findViewById(R.id.fab_upload), "Check your connection and try again.", Snackbar.LENGTH_SHORT).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getCategoryListApi();
                }
            }).show();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getCategoryListApi() {
        // The URL comes from a string resource template filled with the API access key and the
        // user access key, and the callback below receives the response text.
        new MyLoopJGet(getActivity(), "", onLoppJGetCategoryListCallComplete, getActivity().getResources().getString(R.string.url_get_category_list, Utils.getAPIAccessKey(getContext()), Utils.getUserAccessKey(getContext())));
    }

    MyLoopJGet.OnLoopJGetCallComplete onLoppJGetCategoryListCallComplete = new MyLoopJGet.OnLoopJGetCallComplete() {
        @Override
        public void response(String result) {
            // Both indicators are hidden before parsing, so they stop even when the response
            // cannot be read and the catch below runs.
            progressBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Items are read only when response_code equals "1111", ignoring case; any other
                // code shows the first message of the "error" array in a dialog, and a failure
                // there is only logged.
                if (jsonObject.getString("response_code").equalsIgnoreCase("1111")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("categoryList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        // Each entry needs "id", "name" and "total_wallpapers"; getString throws
                        // on a missing key, which ends the loop in the outer catch while entries
                        // already added stay in the list.
                        CategoryList category = new CategoryList(jobj.getString("id"), jobj.getString("name"), jobj.getString("total_wallpapers"));
                        Appconfig.categoryList.add(category);
                    }
                    // The check is on the whole shared list, not just this response: after a swipe
                    // cleared it, an empty categoryList array gives size 0 and shows the
                    // empty-state layout.
                    if (Appconfig.categoryList != null && Appconfig.categoryList.size() > 0) {
                        rlNoWall.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        swipeRefresh.setVisibility(View.GONE);
                        rlNoWall.setVisibility(View.VISIBLE);
                    }
                } else {
                    try {
                        Common.showAlertDialog(getContext(), "", jsonObject.getJSONArray("error").getString(0), false);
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
