/*
 * Thin wrappers over android.util.Log. The one-argument d logs under the fixed tag below, and the
 * others take the caller's tag.
 */
package com.ixtavex.ycxf.utils;

import android.util.Log;

/**
 * Log shortcuts.
 */
public class L {

    private static final String TAG = "ycxf";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
