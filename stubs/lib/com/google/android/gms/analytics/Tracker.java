/*
 * Stand-in for Google Analytics' Tracker: keeps the tracking id and the current screen name, and
 * "sends" a hit map built by HitBuilders by logging it with android.util.Log (tag "Analytics").
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** The screen name that later hits carry ("&cd"), until it is set again. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Sends one hit: the map from a HitBuilder, with the tracking id and screen name added. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        if (trackingId != null) {
            hit.put("&tid", trackingId);
        }
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        if (params != null) {
            hit.putAll(params);
        }
        Log.i(TAG, "hit " + hit);
    }
}
