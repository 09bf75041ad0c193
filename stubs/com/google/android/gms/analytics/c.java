// Stand-in for Google Analytics' entry point, under the name the code uses: it hands out one
// tracker per configuration id.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class c {

    private static c instance;
    private final Map<Integer, g> trackers = new HashMap<Integer, g>();

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public synchronized g a(int configId) {
        if (!trackers.containsKey(configId)) {
            trackers.put(configId, new g());
        }
        return trackers.get(configId);
    }
}
