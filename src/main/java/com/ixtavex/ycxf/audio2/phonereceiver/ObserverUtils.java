/*
 * Static helpers add or remove callbacks in a list the caller owns, and deliver one event to each
 * callback in it.
 */
package com.ixtavex.ycxf.audio2.phonereceiver;

import java.util.ArrayList;
import java.util.List;

public class ObserverUtils {
    public static <T> void notifyObservers(List<Observer<T>> listeners, T t) {
        if (listeners == null || listeners.isEmpty()) return;
        // 临时的 List
        List<Observer<T>> cps = new ArrayList<>(listeners.size());
        cps.addAll(listeners);
        for (Observer<T> observer : cps) {
            observer.onEvent(t);
        }
    }

    public static <T> void registerObservers(List<Observer<T>> listeners,
                                             Observer<T> observer, boolean register) {
        // A null list or observer is ignored. Adding does not check for duplicates, so an observer
        // registered twice is notified twice.
        if (listeners == null || observer == null) return;
        if (register) {
            listeners.add(observer);
        } else {
            listeners.remove(observer);
        }
    }


}
