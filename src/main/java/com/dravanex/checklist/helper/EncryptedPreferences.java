package com.dravanex.checklist.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The accessor PreferenceUtils builds over the preference file "p" on every call. It stores and
 * reads the values in the wrapped SharedPreferences as they are given.
 */
public class EncryptedPreferences {

    private final SharedPreferences preferences;

    public EncryptedPreferences(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
