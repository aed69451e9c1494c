package com.br.daldatia;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import io.intercom.android.sdk.Intercom;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The application: sets up the services the screens use (Calligraphy's default font, OneSignal,
 * Facebook, Intercom, Flurry), holds the Analytics tracker, and keeps the saved state of each
 * bottom-bar tab fragment under its TAG so MainActivity can restore it.
 */
public class MainApplication extends Application {

    private Tracker tracker;
    private Map<String, Fragment.SavedState> fragmentStates = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DejaVuSans.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        OneSignal.startInit(this).init();
        FacebookSdk.sdkInitialize(getApplicationContext());
        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id));
        FlurryAgent.init(this, getString(R.string.flurry_api_key));
    }

    public synchronized Tracker getTracker() {
        if (tracker == null)
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        return tracker;
    }

    public void saveFragmentState(String tag, Fragment.SavedState state) {
        fragmentStates.put(tag, state);
    }

    public Fragment.SavedState getFragmentState(String tag) {
        return fragmentStates.get(tag);
    }
}
