/*
 * Thin wrappers over Log.i; the one-argument form uses the fixed tag "jimmyency".
 */
package com.dalvetro.jimmyency.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "jimmyency";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
