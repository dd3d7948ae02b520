/*
 * Stand-in for the Google Analytics v4 library (com.google.android.gms.analytics), which no
 * registry serves: only the screen view calls the app makes. A sent hit is written to the Android
 * log with its screen name; nothing goes over the network.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Sends hits for one tracking id.
 */
public class Tracker {

    private static final String TAG = "GAv4-standin";

    private String screenName;

    Tracker() {
    }

    /** Sets the screen name that later hits are logged with. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** Logs the hit with the current screen name. The hit's own values are not used. */
    public void send(Map<String, String> params) {
        Log.i(TAG, "Hit sent, screen: " + screenName);
    }
}
