/*
 * Stand-in for the Google Analytics v4 library (com.google.android.gms.analytics), which no
 * registry serves: only the calls the app makes. Nothing is sent over the network; a hit is
 * written to the Android log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point for analytics, one instance per process.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    /** Returns the process-wide instance, made on the first call. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Returns a new tracker. The tracking id is not used, since nothing is sent. */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    /** Returns the logger of this instance. */
    public Logger getLogger() {
        return logger;
    }

    /** Does nothing: hits are logged at once, there is no dispatch. */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    /** Does nothing: hits are never sent, so every run is dry. */
    public void setDryRun(boolean dryRun) {
    }
}
