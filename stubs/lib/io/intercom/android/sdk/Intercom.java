/*
 * Stand-in for the Intercom Android SDK's Intercom: the client that registers the user, updates
 * the user's attributes and logs events. Nothing is sent anywhere; every call is logged with
 * android.util.Log (tag "Intercom").
 */
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

public class Intercom {

    private static final String TAG = "Intercom";

    private static Intercom client;

    private Intercom() {
    }

    /** Sets the SDK up for the application with the workspace's API key and app id. */
    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) {
            client = new Intercom();
        }
        Log.i(TAG, "initialize appId=" + appId);
    }

    /** The client (also before initialize, here). */
    public static synchronized Intercom client() {
        if (client == null) {
            client = new Intercom();
        }
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        Log.i(TAG, "registerIdentifiedUser userId=" + (registration == null ? null : registration.getUserId()));
    }

    public void registerUnidentifiedUser() {
        Log.i(TAG, "registerUnidentifiedUser");
    }

    public void updateUser(Map<String, ?> attributes) {
        Log.i(TAG, "updateUser " + attributes);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "logEvent " + eventName);
    }

    public void logEvent(String eventName, Map<String, ?> metaData) {
        Log.i(TAG, "logEvent " + eventName + " " + metaData);
    }
}
