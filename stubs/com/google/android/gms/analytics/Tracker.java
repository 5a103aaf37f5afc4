// Stand-in for Google Analytics' Tracker: records nothing, sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker(String trackingId) {
    }

    /** Ignored. */
    public void setScreenName(String screenName) {
    }

    /** Ignored: no hit leaves the app. */
    public void send(Map<String, String> params) {
    }
}
