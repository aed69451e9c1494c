/*
 * Stand-in for the crash reporter the app calls (a Crashlytics-style logException): records a
 * caught, non-fatal Throwable. Nothing is sent anywhere; it is logged with android.util.Log
 * (tag "CrashReporter").
 */
package com.crash.reporting;

import android.util.Log;

public final class CrashReporter {

    private static final String TAG = "CrashReporter";

    private CrashReporter() {
    }

    /** Records a caught exception. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
