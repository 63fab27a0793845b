/*
 * Stand-in for the GCM client library's GCMRegistrar; no registry serves that library. It stands
 * in for Google's push service too: register() issues a fresh registration id to the app's
 * GCMIntentService, as Google would answer the registration.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Nothing to check here: the stand-in runs on every device. */
    public static void checkDevice(Context context) {
    }

    /** Nothing to check here: the stand-in needs no receiver in the manifest. */
    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    /**
     * senderIds are ignored and an id is issued at once; the real library sends a registration
     * request to Google, and the id arrives later.
     */
    public static void register(Context context, String... senderIds) {
        context.startService(intentFor(context).putExtra("registration_id", UUID.randomUUID().toString()));
    }

    public static void unregister(Context context) {
        context.startService(intentFor(context).putExtra("unregistered", context.getPackageName()));
    }

    /** No receiver is registered, so there is nothing to release. */
    public static void onDestroy(Context context) {
    }

    private static Intent intentFor(Context context) {
        return new Intent(GCMBaseIntentService.ACTION_REGISTRATION)
                .setClassName(context, context.getPackageName() + ".GCMIntentService");
    }
}
