/*
 * Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), which no
 * registry serves: only the registrar calls the app makes. No Google service is contacted. A
 * registration makes a local id and hands it to the app's push service the way GCM would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Static helpers for registering the device for push messages.
 */
public final class GCMRegistrar {

    /** The stand-in's own preferences file, apart from the app's. */
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String KEY_REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    /** Checks nothing on the stand-in: every device counts as supported. */
    public static void checkDevice(Context context) {
    }

    /** Checks nothing on the stand-in: the manifest is taken as set up. */
    public static void checkManifest(Context context) {
    }

    /** Returns the stored registration id, or "" before the device is registered. */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * Makes a new registration id, stores it, and starts the app's GCMIntentService with a
     * REGISTRATION intent carrying the id. The sender ids are not checked.
     */
    public static void register(Context context, String... senderIds) {
        String registrationId = UUID.randomUUID().toString();
        getPreferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();

        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
        context.startService(intent);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
