package com.ixtavex.ycxf.h5plusplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** The runtime's webview of a page shown by a Robolectric activity; keeps the answers to callback "cb". */
class PageWebview implements IWebview {

    final Activity activity;
    final List<String> answers = new ArrayList<>();

    PageWebview(Activity activity) {
        this.activity = activity;
    }

    public IFrameView obtainFrameView() {
        // Two nested lambdas: the frame view's one method gives an object whose one method gives
        // the activity.
        return () -> () -> activity;
    }

    public Context getContext() {
        return activity;
    }

    public void onCallback(String callbackId, Object message, int status, boolean keepCallback) {
        // Any callback with another id or a status other than OK fails the test here instead of
        // being kept as an answer.
        assertEquals("cb " + JSUtil.OK, callbackId + " " + status);
        // Kept as text, so an answer compares as its JSON string.
        answers.add(String.valueOf(message));
    }

    /** Calls the action as the runtime does with ["cb", args...]; gives the answer, or null when none came. */
    String call(StandardFeature plugin, String action, Object... args) {
        JSONArray array = new JSONArray().put("cb");
        for (Object arg : args) {
            array.put(arg);
        }
        plugin.execute(action, this, array);
        return answer();
    }

    String answer() {
        // Runs the tasks posted to the main thread, so answers posted there arrive before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Answers come out in arrival order, one per read.
        return answers.isEmpty() ? null : answers.remove(0);
    }
}
