// Stand-in for Google Play services' PendingResult: holds a result that is already known and hands it to the callback at once, on the calling thread.
package com.google.android.gms.common.api;

public final class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Calls callback.onResult(result) before returning. */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
