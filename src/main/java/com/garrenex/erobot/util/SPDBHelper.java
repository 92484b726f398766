/*
 * Gives typed get and put methods over the app's private preference file "erobot". Every put uses
 * apply(), which updates the in-memory map at once and writes to disk in the background. A get
 * right after a put therefore sees the new value, even through a different instance.
 */
package com.garrenex.erobot.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrenex.erobot.AppDroid;

/**
 * The app's one preference store. Every instance wraps the same SharedPreferences, so a value
 * written through one is seen by the others at once.
 */
public class SPDBHelper {
    private final SharedPreferences sp;

    public SPDBHelper() {
        sp = AppDroid.getInstance().getSharedPreferences("erobot", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * SharedPreferences.getInt throws ClassCastException when the key was stored with another
     * type, for example by putString.
     */
    public int getInteger(String key, int def) {
        return sp.getInt(key, def);
    }

    public void putInteger(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
