/*
 * Saves and loads key/value pairs in one private preferences file. A key must be read with a
 * default of the same type it was saved with.
 */
package com.obmemex.sdklibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file; values are read and written by the type of the default or value given.
 */
public class SharedPreferenceUtil {

    private static final String FILE_NAME = "ql_sdk_data";

    public static void savePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Anything that is not an Integer, Long or Boolean, such as a Float or null, is stored
            // as its String.valueOf text, so null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following getPreference already sees the value.
        editor.apply();
    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Any other default, including null, goes to getString. A key saved as another type then
        // throws ClassCastException.
        return sp.getString(key, (String) defaultValue);
    }
}
