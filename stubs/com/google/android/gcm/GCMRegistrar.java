// Stand-in for the GCM client library's GCMRegistrar: plays the GCM service itself; register() makes up a registration id, keeps it in the app's own preferences and broadcasts it to the app.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    /** The app's own SharedPreferences file that holds the registration id. */
    static final String PREFS_NAME = "gcm_stand_in";
    static final String KEY_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    /** The stored registration id, or "" if there is none. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * Makes a new id "stand-in-" + random UUID, stores it, and sends the app (package set to its
     * own) a REGISTRATION broadcast carrying it as "registration_id". GCMBroadcastReceiver then
     * starts GCMIntentService, whose onRegistered gets the id. The sender ids are ignored.
     */
    public static void register(Context context, String... senderIds) {
        String registrationId = "stand-in-" + UUID.randomUUID();
        setRegistrationId(context, registrationId);
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
        context.sendBroadcast(intent);
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
