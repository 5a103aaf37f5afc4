// Stand-in for Google Play services' ConnectionResult: the stand-in GoogleApiClient never fails, so none is ever made by it.
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
