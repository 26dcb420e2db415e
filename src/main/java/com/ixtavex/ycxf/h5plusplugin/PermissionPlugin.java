/*
 * Checks the permissions named by the page, requests the missing ones from Android and answers at
 * once with those already granted.
 */
package com.ixtavex.ycxf.h5plusplugin;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * request takes [callbackId, permission, ...]: Android is asked for the permissions not yet
 * granted, and the callback gets those granted.
 */
public class PermissionPlugin extends StandardFeature {


    public static final String TAG = "UnPayPlugin";
    private static final int PERMISSION_REQUEST_CODE = 120;
    /**
     * Each request call overwrites these, so they hold the most recent caller.
     */
    private Activity activity;
    private IWebview pWebview;
    private String CallBackID;


    public void request(IWebview pWebview, JSONArray array) {
        this.activity = pWebview.obtainFrameView().obtainApp().getActivity();
        this.pWebview = pWebview;
        CallBackID = array.optString(0);
        List<String> notGranted = new ArrayList<>();
        JSONArray granted = new JSONArray();
        // Starts at 1 because index 0 is the callback id. Example: [id, CAMERA, RECORD_AUDIO] with
        // only CAMERA granted gives granted [CAMERA] and requests RECORD_AUDIO.
        for (int i = 1; i < array.length(); i++) {
            String permission = array.optString(i);
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.put(permission);
            } else {
                notGranted.add(permission);
            }
        }
        if (!notGranted.isEmpty()) {
            ActivityCompat.requestPermissions(activity, notGranted.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
        // requestPermissions returns before the user answers, so the callback lists only
        // permissions granted before this call; the dialog's outcome goes to the activity under
        // request code 120.
        JSUtil.execCallback(this.pWebview, CallBackID, granted, JSUtil.OK, false);
    }

}
