package com.ixtavex.ycxf.audio;

import android.content.Context;
import android.os.Handler;

/**
 * One Handler on the main looper, shared by the player's screens.
 */
public class HandlerUtil {

    private static Handler sHandler;

    /**
     * Synchronized so two first callers cannot build two handlers. The context only supplies the
     * main looper.
     */
    public static synchronized Handler getInstance(Context context) {
        if (sHandler == null) {
            sHandler = new Handler(context.getMainLooper());
        }
        return sHandler;
    }
}
