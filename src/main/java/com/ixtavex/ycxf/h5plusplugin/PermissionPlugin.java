package com.ixtavex.ycxf.h5plusplugin;

import android.app.Activity;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

/**
 * request takes no action and never calls back, so page code waiting on it never resumes.
 */
public class PermissionPlugin extends StandardFeature {


    public static final String TAG = "UnPayPlugin";
    private Activity activity;
    private IWebview pWebview;
    private String CallBackID;


    public void request(IWebview pWebview, JSONArray array) {
    }

}
