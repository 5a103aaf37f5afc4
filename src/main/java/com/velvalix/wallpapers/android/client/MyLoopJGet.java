package com.velvalix.wallpapers.android.client;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;

/**
 * A GET request that starts when constructed and hands the answer's body to the callback on the
 * main thread. A non-empty message shows a progress dialog while it runs.
 */
public class MyLoopJGet {

    public interface OnLoopJGetCallComplete {
        void response(String result);
    }

    public MyLoopJGet(Context context, String message, final OnLoopJGetCallComplete callComplete, String url) {
        new AsyncHttpClient().get(context, url,
                MyLoopJPost.handler(MyLoopJPost.showProgress(context, message), callComplete::response));
    }
}
