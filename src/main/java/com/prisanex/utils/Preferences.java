package com.prisanex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.Locale;

/**
 * Stored user settings: the wall type, the language and the signed-in flag. The device's
 * ANDROID_ID is the id the server knows this user by.
 */
public class Preferences {

    private final Context context;
    private final SharedPreferences prefs;

    public Preferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** "Portrait", "Landscape" or "Square". */
    public String getWallType() {
        return prefs.getString("wall_type", "Portrait");
    }

    public void setWallType(String wallType) {
        prefs.edit().putString("wall_type", wallType).apply();
    }

    public String getLanguage() {
        return prefs.getString("language", Locale.getDefault().getLanguage());
    }

    public String getDeviceIdentifier() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("logged_in", loggedIn).apply();
    }
}
