/*
 * Turns call-state texts into ints (0 idle, 1 ringing, 2 off hook) and passes each one to the
 * registered observers. One instance is shared, so PhoneStateReceiver and the observers meet on
 * the same list.
 */
package com.ixtavex.ycxf.audio2.phonereceiver;

import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its observers the phone's call state: 0 idle, 1 ringing, 2 off hook.
 */
public class PhoneCallStateObserver {

    /**
     * Created when the class loads, so getInstance() never returns null.
     */
    private static final PhoneCallStateObserver sInstance = new PhoneCallStateObserver();

    /**
     * The observers that onCallStateChanged notifies, handed to ObserverUtils on register and
     * notify.
     */
    private final List<Observer<Integer>> localPhoneObservers = new ArrayList<>();

    public static PhoneCallStateObserver getInstance() {
        return sInstance;
    }

    public void observeLocalPhoneObserver(Observer<Integer> observer, boolean register) {
        ObserverUtils.registerObservers(localPhoneObservers, observer, register);
    }

    /**
     * Takes TelephonyManager's EXTRA_STATE text; other texts are ignored.
     */
    public void onCallStateChanged(String state) {
        // The ints match TelephonyManager's CALL_STATE_IDLE, CALL_STATE_RINGING and
        // CALL_STATE_OFFHOOK.
        int callState;
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            callState = 0;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            callState = 1;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            callState = 2;
        } else {
            // A null or unknown state notifies no one.
            return;
        }
        ObserverUtils.notifyObservers(localPhoneObservers, callState);
    }
}
