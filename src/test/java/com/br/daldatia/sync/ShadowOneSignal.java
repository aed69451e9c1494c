package com.br.daldatia.sync;

import com.onesignal.OneSignal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/** Keeps the tags the app sends to OneSignal, whose service cannot be reached here. */
@Implements(OneSignal.class)
public class ShadowOneSignal {
    public static final Map<String, String> tags = new HashMap<>();

    @Implementation
    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }
}
