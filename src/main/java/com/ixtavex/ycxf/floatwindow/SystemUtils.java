/*
 * Tells whether the active network is mobile data.
 */
package com.ixtavex.ycxf.floatwindow;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SystemUtils {

    /**
     * True when the active network is mobile data.
     */
    public static boolean isMobile(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only TYPE_MOBILE gives true; Wi-Fi, ethernet or no active network give false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
