// Stand-in for a Google Analytics tracker: it keeps the hits it is sent, with the screen name set
// at that time, instead of sending them anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    /** The screen name sent with the following hits. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        if (screenName != null) {
            sent.put("&cd", screenName);
        }
        hits.add(sent);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<Map<String, String>>(hits);
    }
}
