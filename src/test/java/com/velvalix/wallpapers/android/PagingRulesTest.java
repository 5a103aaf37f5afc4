/*
 * Checks two paging rules against a running API and a bare RecyclerView. The first test sends one
 * request the server rejects and one to an address where nothing answers, then waits for both
 * callbacks and compares what each hands on. The second feeds a row adapter through fixed-size
 * layouts and scrolls, and counts how often the footer listener asks for the next page as the list
 * grows, is cleared and is scrolled to its end.
 */
package com.velvalix.wallpapers.android;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalix.wallpapers.android.client.MyLoopJGet;
import com.velvalix.wallpapers.android.footerloader.RecyclerViewScrollListener;

import org.json.JSONObject;
import org.junit.Test;

public class PagingRulesTest extends AppTestCase {

    @Test
    public void failedRequestsHandOnTheServersBodyOrNothing() throws Exception {
        // The callbacks run later, so they write into an array; a lambda cannot assign to a plain
        // local variable.
        String[] answers = new String[2];
        new MyLoopJGet(context(), "", result -> answers[0] = result, API + "no_such_call");
        // Port 1 on the loopback address normally has no listener, so this request fails without
        // any server body.
        new MyLoopJGet(context(), "", result -> answers[1] = result, "http://127.0.0.1:1/");
        waitUntil(() -> answers[0] != null && answers[1] != null);
        assertEquals(1, new JSONObject(answers[0]).getJSONArray("error").length());
        // With no body to hand on, the callback gets the empty string rather than null.
        assertEquals("", answers[1]);
    }

    /** A list of rows 40 px high in a 100 px window. */
    static class Rows extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int count;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            // At 40 px a row, two rows fill 80 px and fit in the 100 px window, while five rows
            // fill 200 px and push the last row out of view.
            row.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    @Test
    public void nextPageIsAskedOnceForEachListLengthWhoseEndShows() {
        RecyclerView list = new RecyclerView(context());
        list.setLayoutManager(new LinearLayoutManager(context()));
        Rows rows = new Rows();
        list.setAdapter(rows);
        int[] asked = new int[1];
        RecyclerViewScrollListener listener = new RecyclerViewScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onLoadMore() {
                asked[0]++;
            }
        };
        // Registered so that the real scrollBy below reaches the listener; step calls onScrolled
        // directly instead.
        list.addOnScrollListener(listener);

        // Each step lays the list out, then scrolls it by a pixel as a finger would.
        step(list, listener, rows, 0);
        assertEquals("an empty list asks nothing", 0, asked[0]);
        step(list, listener, rows, 2);
        assertEquals(1, asked[0]);
        step(list, listener, rows, 2);
        assertEquals("the same end asks once", 1, asked[0]);
        listener.onDataCleared();
        step(list, listener, rows, 2);
        assertEquals("a list that starts again asks again", 2, asked[0]);
        // Five rows show only positions 0 to 2, so the last position, 4, is off screen.
        step(list, listener, rows, 5);
        assertEquals("the end out of view asks nothing", 2, asked[0]);
        // Five rows make 200 px, so at most 100 px can scroll; that brings row 4 into view, and
        // RecyclerView calls onScrolled through the registered listener, which asks once more.
        list.scrollBy(0, 200);
        assertEquals(4, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(3, asked[0]);
    }

    static void step(RecyclerView list, RecyclerViewScrollListener listener, Rows rows, int count) {
        rows.count = count;
        rows.notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);
        // Layout alone reports no scroll, so a 1 px downward scroll is reported by hand to make
        // the listener check the last visible row.
        listener.onScrolled(list, 0, 1);
    }
}
