// Stand-in for Google Analytics' GoogleAnalytics entry point: hands out trackers that record nothing and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** One shared instance per process; the context is not kept. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker for the given tracking id (e.g. "UA-demo"). */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
