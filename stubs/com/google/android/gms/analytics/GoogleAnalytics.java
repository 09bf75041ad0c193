// Stand-in for Google Analytics' entry point: it hands out one tracker per configuration id.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Map<Integer, Tracker> trackers = new HashMap<Integer, Tracker>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Only a map key here; the SDK reads settings from this resource.
     */
    public synchronized Tracker newTracker(int configId) {
        if (!trackers.containsKey(configId)) {
            trackers.put(configId, new Tracker());
        }
        return trackers.get(configId);
    }
}
