package com.velvalix.wallpapers.android.client;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * A GET request that starts when constructed and hands the answer's body to the callback on the
 * main thread. A non-empty message shows a progress dialog while it runs.
 */
public class MyLoopJGet {

    public interface OnLoopJGetCallComplete {
        void response(String result);
    }

    public MyLoopJGet(Context context, String message, final OnLoopJGetCallComplete callComplete, String url) {
        final ProgressDialog dialog = MyLoopJPost.showProgress(context, message);
        new AsyncHttpClient().get(context, url, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                MyLoopJPost.dismiss(dialog);
                callComplete.response(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error answer still carries the server's JSON; with no answer at all the
                // callback gets an empty body, which its parser rejects.
                MyLoopJPost.dismiss(dialog);
                callComplete.response(responseString == null ? "" : responseString);
            }
        });
    }
}
