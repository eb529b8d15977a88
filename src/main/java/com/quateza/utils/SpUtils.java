/*
 * Wraps one private SharedPreferences file behind static methods. Every write name ends in put and
 * every string read name ends in getString, so they all share the same keys. Reads go through
 * getAll, which lets getString turn any stored type into text and lets getInt accept only values
 * stored as int. apply updates the in-memory copy at once and writes to disk later, so a read
 * right after a put sees the new value.
 */
package com.quateza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 本地存储：所有读写方法共用一个 SharedPreferences 文件，名字不同的方法读写的是同一份数据。
 * A missing string reads as "", a missing int as 0.
 */
public class SpUtils {

    /**
     * Changing this name points every method at a new, empty file and leaves earlier data
     * unreachable.
     */
    private static final String FILE_NAME = "shuayu_config";

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores an Integer as an int and anything else as its text.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Only an Integer stays a number; a Long, Boolean or Float is stored as text. For example,
        // true is stored as "true", and getInt then reads 0.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // null stores "" instead of removing the key. getString then gives "" just as for a
            // missing key, but the key stays in getAll.
            editor.putString(key, value == null ? "" : value.toString());
        }
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void putValue(Context context, String key, Object value) {
        put(context, key, value);
    }

    public static void putPref(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        put(context, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, value);
    }

    /**
     * Whatever was stored under the key, as text.
     */
    public static String getString(Context context, String key) {
        // Reading through getAll avoids the ClassCastException that SharedPreferences.getString
        // throws for a key stored as int. An int 5 reads here as "5".
        Object value = sp(context).getAll().get(key);
        return value == null ? "" : value.toString();
    }

    public static String getValue(Context context, String key) {
        return getString(context, key);
    }

    public static String getPref(Context context, String key) {
        return getString(context, key);
    }

    public static String getSessionString(Context context, String key) {
        return getString(context, key);
    }

    public static String getGlobalString(Context context, String key) {
        return getString(context, key);
    }

    public static String getStringPref(Context context, String key) {
        return getString(context, key);
    }

    public static String readString(Context context, String key) {
        return getString(context, key);
    }

    public static String getSavedString(Context context, String key) {
        return getString(context, key);
    }

    public static String getStringValue(Context context, String key) {
        return getString(context, key);
    }

    public static String getStoredString(Context context, String key) {
        return getString(context, key);
    }

    public static String getSession(Context context, String key) {
        return getString(context, key);
    }

    public static int getInt(Context context, String key) {
        Object value = sp(context).getAll().get(key);
        // A value stored as text, even "5", reads as 0 because only an Integer passes the check.
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * The stored text split at commas; none stored gives an empty array.
     */
    public static String[] getStringArray(Context context, String key) {
        String value = getString(context, key);
        // Example: "a,b" gives {"a", "b"}. split drops trailing empty strings, so "a," gives
        // {"a"}, while ",a" keeps a leading "".
        return TextUtils.isEmpty(value) ? new String[0] : value.split(",");
    }

    public static void clear(Context context) {
        // Removes every key written through any of the put names above.
        sp(context).edit().clear().apply();
    }
}
