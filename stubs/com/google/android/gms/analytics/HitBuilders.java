/*
 * Stand-in for the Google Analytics v4 library (com.google.android.gms.analytics), which no
 * registry serves: only the screen view builder the app uses.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders for the hits a Tracker sends.
 */
public final class HitBuilders {

    private HitBuilders() {
    }

    /** Builds a screen view hit. */
    public static class AppViewBuilder {

        public AppViewBuilder() {
        }

        /** Returns the hit's values: an empty map, since the tracker logs only the screen name. */
        public Map<String, String> build() {
            return new HashMap<>();
        }
    }
}
