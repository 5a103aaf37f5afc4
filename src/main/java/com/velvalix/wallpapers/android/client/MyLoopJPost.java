package com.velvalix.wallpapers.android.client;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * A POST request (form fields, or multipart when the params hold a file) that starts when
 * constructed and hands the answer's body to the callback on the main thread. A non-empty message
 * shows a progress dialog while it runs.
 */
public class MyLoopJPost {

    public interface OnLoopJPostCallComplete {
        void response(String result);
    }

    public MyLoopJPost(Context context, String message, final OnLoopJPostCallComplete callComplete, String url,
                       RequestParams params) {
        new AsyncHttpClient().post(context, url, params, handler(showProgress(context, message), callComplete));
    }

    /**
     * Closes the dialog, if any, and hands the body on. An error answer still carries the server's
     * JSON; with no answer at all the callback gets an empty body, which its parser rejects.
     */
    static TextHttpResponseHandler handler(final ProgressDialog dialog, final OnLoopJPostCallComplete callComplete) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismiss(dialog);
                callComplete.response(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismiss(dialog);
                callComplete.response(responseString == null ? "" : responseString);
            }
        };
    }

    static ProgressDialog showProgress(Context context, String message) {
        if (message == null || message.length() == 0) {
            return null;
        }
        return ProgressDialog.show(context, "", message, true, false);
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
