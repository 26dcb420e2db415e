/*
 * Stand-in for the player SDK that MediaService plays through: its log.
 */
package com.netease.neliveplayer.playerkit.common.log;

import android.util.Log;

public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
