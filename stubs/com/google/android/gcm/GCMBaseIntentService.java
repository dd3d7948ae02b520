/*
 * Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), which no
 * registry serves: only the service base class the app's GCMIntentService extends. It turns the
 * GCM intents it is started with into the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Base class for the app's push service. Intents are handled one at a time on a worker thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    /** Names the worker thread after the sender ids. */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds == null ? "" : String.join(",", senderIds)));
    }

    /**
     * REGISTRATION with "registration_id" goes to onRegistered, with "unregistered" to
     * onUnregistered and with "error" to onError. RECEIVE goes to onMessage. Anything else is
     * ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (ACTION_REGISTRATION.equals(action)) {
            String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(EXTRA_ERROR);
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        }
    }

    /** Called when registering or unregistering failed. */
    protected abstract void onError(Context context, String errorId);

    /** Called with each push message; its data is in the intent's extras. */
    protected abstract void onMessage(Context context, Intent intent);

    /** Called with the new registration id. */
    protected abstract void onRegistered(Context context, String registrationId);

    /** Called when the device has been unregistered. */
    protected abstract void onUnregistered(Context context, String registrationId);

    /** Returns whether to retry after a recoverable error; always true here. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }
}
