/*
 * Stand-in for the GCM client library's GCMBaseIntentService; no registry serves that library.
 * It turns registration and message intents into the callbacks that the app implements, and
 * keeps the registration id that GCMRegistrar.getRegistrationId returns.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // Every RECEIVE goes to onMessage here; the real library sends deleted-messages notices to
        // onDeletedMessages instead.
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            String oldId = GCMRegistrar.getRegistrationId(context);
            // Every error goes to onError here; the real library retries SERVICE_NOT_AVAILABLE
            // with backoff through onRecoverableError.
            if (error != null) {
                onError(context, error);
            } else if (intent.getStringExtra("unregistered") != null) {
                storeRegistrationId(context, "");
                onUnregistered(context, oldId);
            } else {
                String registrationId = intent.getStringExtra("registration_id");
                storeRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            }
        }
    }

    private static void storeRegistrationId(Context context, String registrationId) {
        context.getSharedPreferences(GCMRegistrar.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(GCMRegistrar.PROPERTY_REG_ID, registrationId).commit();
    }
}
