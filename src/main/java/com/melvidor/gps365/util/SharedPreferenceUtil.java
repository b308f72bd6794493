package com.melvidor.gps365.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的键值存储（MelviDorApplication.getSharedPreferenceUtil()）。
 * Uses the app's default preferences file (package name + "_preferences"); MySPUtils and SPManager
 * keep their own keys in their own files. A missing key reads as "", 0 or false.
 */
public class SharedPreferenceUtil {

    private final SharedPreferences sp;

    public SharedPreferenceUtil(Context context) {
        sp = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Never null: a missing key gives "". */
    public String getString(String key) {
        String v = sp.getString(key, "");
        return v == null ? "" : v;
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
