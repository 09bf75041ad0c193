// Stand-in for a Google Analytics tracker, under the name the code uses: it keeps the hits it is
// sent, with the screen name set at that time, instead of sending them anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g {

    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
    private String screenName;

    /** Exception reporting. */
    public void a(boolean enabled) {
    }

    /** Advertising id collection. */
    public void b(boolean enabled) {
    }

    /** Automatic activity tracking. */
    public void c(boolean enabled) {
    }

    /** The screen name sent with the following hits. */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /** Sends a hit. */
    public synchronized void a(Map<String, String> hit) {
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
