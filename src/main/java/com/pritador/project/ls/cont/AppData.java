package com.pritador.project.ls.cont;

import android.content.Context;

import com.pritador.project.ls.validations.Validations;

/**
 * App-wide stored data; holds the push token in the app preferences.
 */
public class AppData {
    private static AppData mInstant;
    private final Context context;

    private AppData(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AppData getmInstant(Context context) {
        if (mInstant == null) {
            mInstant = new AppData(context);
        }
        return mInstant;
    }

    public void storedToken(String token) {
        Validations.getSharedPreferences(context).edit().putString("sp_fcm_token", token).apply();
    }
}
