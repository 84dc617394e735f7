/*
 * Stores and reads values in one private preferences file named share_data.
 */
package com.draromex.banquan.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharePreferenceMgr {
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        // Only Booleans keep their type; every other value, numbers included, is stored as its
        // String.valueOf text, so a stored 5 reads back as the string "5".
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background, so put returns without waiting for it.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // Reading through getAll returns the value with the type it was stored under, with no
        // cast; a missing key gives defaultObject.
        Object value = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getAll().get(key);
        return value == null ? defaultObject : value;
    }
}
