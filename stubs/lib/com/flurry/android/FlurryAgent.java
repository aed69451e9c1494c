/*
 * Stand-in for Flurry Analytics' FlurryAgent: set-up and the user's location. Nothing is sent
 * anywhere; the calls are logged with android.util.Log (tag "FlurryAgent").
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /** Sets the agent up for the application with its API key. */
    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init");
    }

    /** The user's location, reported with later sessions. */
    public static void setLocation(float latitude, float longitude) {
        Log.i(TAG, "setLocation " + latitude + "," + longitude);
    }
}
