// Stand-in for Google Analytics' HitBuilders: builds empty hits for a Tracker that sends nothing.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public static class ScreenViewBuilder {

        public ScreenViewBuilder() {
        }

        /** An empty, modifiable map. */
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
