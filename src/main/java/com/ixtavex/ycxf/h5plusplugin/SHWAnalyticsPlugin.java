/*
 * Records an analytics event for the page through SHWAnalytics. submit takes an event name and an
 * object of page fields. putMapNoEmpty copies the known fields plus the device IP into a map,
 * skipping empty ones, and the two fixed identifiers are added before recordEvent runs.
 */
package com.ixtavex.ycxf.h5plusplugin;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.ixtavex.ycxf.utils.IpUtil;
import com.shuwen.analytics.SHWAnalytics;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SHWAnalyticsPlugin extends StandardFeature {

    public static final String TAG = "SHWAnalyticsPlugin";
    public static final String organization = "YOUR_ORGANIZATION";
    public static final String applicationID = "YOUR_APPLICATION_ID";


    public SHWAnalyticsPlugin(){}


    /**
     * args: [callbackId, eventName, fields]. If args[2] is missing or not an object, the event is
     * recorded with no page fields.
     */
    public void submit(IWebview pWebview, JSONArray array) {

        // The page gets an empty OK array once recordEvent returns.
        String CallBackID = array.optString(0);
        final JSONArray newArray = new JSONArray();


        String eventName = array.optString(1);


        JSONObject jsonObject = array.optJSONObject(2);
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }


        ArrayMap<String, String> eventValue = new ArrayMap<>();


        putMapNoEmpty(pWebview.getContext(), eventValue, jsonObject);

        SHWAnalytics.recordEvent(eventName, eventValue);

        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);

    }

    /**
     * Only six page keys are read (userid, sex, profession, age, targetID, url), and ip comes from
     * IpUtil; other page keys are dropped. optString turns numbers into text, so
     * {"age":30,"sex":""} stores age "30" and leaves sex out.
     */
    private void putMapNoEmpty(Context context, ArrayMap<String, String> eventValue, JSONObject jsonObject) {
        String userId = jsonObject.optString("userid");
        String userSex = jsonObject.optString("sex");
        String profession = jsonObject.optString("profession");
        String age = jsonObject.optString("age");
        String ip = IpUtil.getIpAddress(context);
        String targetID = jsonObject.optString("targetID");
        String url = jsonObject.optString("url");
        putMapNoEmpty(eventValue, "userid", userId);
        putMapNoEmpty(eventValue, "sex", userSex);
        putMapNoEmpty(eventValue, "profession", profession);
        putMapNoEmpty(eventValue, "age", age);
        putMapNoEmpty(eventValue, "ip", ip);
        putMapNoEmpty(eventValue, "targetID", targetID);
        putMapNoEmpty(eventValue, "url", url);
        // Added unconditionally, so these two keys are present in every recorded event.
        eventValue.put("organization", organization);
        eventValue.put("applicationID", applicationID);
    }

    /**
     * TextUtils.isEmpty is true for both null and length 0, so either skips the put.
     */
    private void putMapNoEmpty(ArrayMap<String, String> eventValue, String key, String value) {
        if(!TextUtils.isEmpty(value))
            eventValue.put(key, value);
    }
}
