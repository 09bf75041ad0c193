// Stand-in for Google Analytics' hit builders, under the names the code uses: a builds a screen
// view, b an event (a category, b action, c label, a(long) value); a() returns the hit's fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

    public static class a {
        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }

    public static class b {
        private final Map<String, String> hit = new HashMap<String, String>();

        public b() {
            hit.put("&t", "event");
        }

        public b a(String category) {
            hit.put("&ec", category);
            return this;
        }

        public b b(String action) {
            hit.put("&ea", action);
            return this;
        }

        public b c(String label) {
            hit.put("&el", label);
            return this;
        }

        public b a(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(hit);
        }
    }
}
