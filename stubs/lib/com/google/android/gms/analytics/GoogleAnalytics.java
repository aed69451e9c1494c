/*
 * Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics): the entry point that
 * hands out trackers. Nothing is sent anywhere; the trackers log their hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /** The one instance for the application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A new tracker that sends its hits under the given property id ("UA-..."). */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
