/*
 * Launches ScanActivity and returns its result to the page. scan stores the webview and callback
 * id in fields, registers scanResultReceiver for SCAN_RESULT_ACTION, then starts the activity. The
 * receiver sends the SCAN_RESULT_STRING extra back through the stored callback.
 */
package com.ixtavex.ycxf.h5plusplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixtavex.ycxf.qrcode.ScanActivity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class QRScanPlugin extends StandardFeature {

    private static final int SCAN_REQUEST_CODE = 100;
    private static final int CAMERA_PERMISSION = 110;
    public static final String SCAN_RESULT_ACTION = "com.ixtavex.ycxf.qrscan.result";
    public static final String SCAN_RESULT_STRING = "com.ixtavex.ycxf.qrscan.result.string";

    /**
     * Shared between scan and the receiver; a second scan replaces them, so a result goes to the
     * latest caller.
     */
    Activity activity;
    IWebview pWebview;
    String CallBackID;

    public void scan(IWebview pWebview, JSONArray array) {
        activity = pWebview.obtainFrameView().obtainApp().getActivity();
        this.pWebview = pWebview;
        CallBackID = array.optString(0);
        startScanActivity();

    }

    private void startScanActivity() {
        // The receiver is registered before the activity starts, so it is in place before any
        // result can be broadcast.
        activity.registerReceiver(scanResultReceiver, new IntentFilter(SCAN_RESULT_ACTION));
        Intent intent = new Intent(activity, ScanActivity.class);
        activity.startActivity(intent);

    }

    private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first limits the receiver to one broadcast per scan; later results go
            // nowhere until scan registers it again.
            activity.unregisterReceiver(scanResultReceiver);
            // A missing extra gives null, which is put into the array as is.
            String scanResult = intent.getStringExtra(SCAN_RESULT_STRING);
            JSONArray newArray = new JSONArray();
            newArray.put(scanResult);
            JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);
        }
    };


}
