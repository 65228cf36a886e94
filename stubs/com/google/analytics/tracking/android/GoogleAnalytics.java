// Stand-in for Google Analytics v3's GoogleAnalytics.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Gives a new Tracker on each call, while v3 caches one per ID.
     */
    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
