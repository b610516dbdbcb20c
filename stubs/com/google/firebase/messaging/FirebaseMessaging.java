// Plain stand-in for Firebase messaging's FirebaseMessaging, needing no device services.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Needs no Firebase configuration: the token is a random UUID made on first use and kept in the
 * application's SharedPreferences for the life of the install.
 */
public class FirebaseMessaging {

    private static final String PREF_NAME = "firebase_messaging";

    private static final String KEY_TOKEN = "token";

    private final Context context;

    FirebaseMessaging(Context context) {
        this.context = context;
    }

    /**
     * Uses the running application (android.app.ActivityThread.currentApplication()).
     */
    public static FirebaseMessaging getInstance() {
        try {
            Object application = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new FirebaseMessaging((Context) application);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Task<String> getToken() {
        return new Task<>(loadToken(context));
    }

    private static synchronized String loadToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            pref.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
