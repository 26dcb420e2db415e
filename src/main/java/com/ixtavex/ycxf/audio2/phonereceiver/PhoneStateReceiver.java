/*
 * Passes the call state of each phone-state broadcast to the shared PhoneCallStateObserver.
 */
package com.ixtavex.ycxf.audio2.phonereceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Hands each PHONE_STATE broadcast to PhoneCallStateObserver.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the state extra passes null, which the observer ignores.
        PhoneCallStateObserver.getInstance().onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
    }
}
