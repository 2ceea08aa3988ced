// Stand-in for the Adjust attribution SDK (an ad attribution service; no attribution server here).
// It records what it is told and reports no attribution by itself; a test may deliver one through
// config.onAttributionChangedListener, the listener that the app registered.
package com.adjust.sdk;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Adjust {
    public static AdjustConfig config;
    public static final Map<String, String> sessionParameters = new ConcurrentHashMap<>();
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
    }

    /** Adds a session parameter. */
    public static void a(String key, String value) {
        sessionParameters.put(key, value);
    }
}
