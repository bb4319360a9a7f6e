/*
 * Each getInstance call wraps a context in a new holder; storedToken overwrites sp_fcm_token in
 * the app preferences.
 */
package com.pritador.project.ls.cont;

import android.content.Context;

import com.pritador.project.ls.validations.Validations;

/**
 * App-wide stored data; holds the push token in the app preferences.
 */
public class AppData {
    private final Context context;

    private AppData(Context context) {
        // Prefers the application context, so the holder does not keep an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AppData getInstance(Context context) {
        return new AppData(context);
    }

    public void storedToken(String token) {
        Validations.getSharedPreferences(context).edit().putString("sp_fcm_token", token).apply();
    }
}
