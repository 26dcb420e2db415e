/*
 * Lets the page read and write string preferences. saveItem and getItem use the app's default
 * SharedPreferences. getPushExtra, the getType*Extra readers and clearPushExtra use the separate
 * file named by PreferenceUtils.SharedPreferencesNAME, so keys saved through saveItem are never
 * seen by the push readers, and the reverse. Every method here except saveItem answers with a JSON
 * object.
 */
package com.ixtavex.ycxf.h5plusplugin;

import android.content.Context;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePrefrencePlugin extends StandardFeature {


    /**
     * Arguments are [callbackId, key, value]; setPrefString commits synchronously, so the value is
     * written before the callback is sent.
     */
    public void saveItem(IWebview pWebview, JSONArray array) {
        pWebview.obtainFrameView().obtainApp().getActivity();

        String CallBackID = array.optString(0);
        String key = array.optString(1);
        String value = array.optString(2);

        JSONArray newArray = new JSONArray();

        PreferenceUtils.setPrefString(pWebview.getContext(), key, value);

        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);
    }



    /**
     * Answers {"value": stored string}, or the third argument when the key is absent. A key
     * holding a non-string value makes getString throw ClassCastException, which is not caught
     * here.
     */
    public void getItem(IWebview pWebview, JSONArray array) {
        pWebview.obtainFrameView().obtainApp().getActivity();

        String CallBackID = array.optString(0);
        String key = array.optString(1);
        String defaultValue = array.optString(2);

        JSONArray newArray = new JSONArray();

        String preference = PreferenceUtils.getPrefString(pWebview.getContext(), key, defaultValue);





        //创建JSONObject 存放取到的值
        JSONObject json= new JSONObject();

        try {
            json.put("value", preference);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }

    /**
     * Same reply shape as getItem, {"value": ...}, but read from the push preferences file.
     */
    public void getPushExtra(IWebview pWebview, JSONArray array) {
        pWebview.obtainFrameView().obtainApp();




        String CallBackID = array.optString(0);
        String key = array.optString(1);
        String defaultValue = array.optString(2);

        String preference = PreferenceUtils.getPushPrefString(pWebview.getContext(), key, defaultValue);




        //创建JSONObject 存放取到的值
        JSONObject json= new JSONObject();

        try {
            json.put("value", preference);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }

    /**
     * Each of the nine fields defaults to "" when absent, so all nine keys appear in the reply
     * even when nothing was stored.
     */
    public void getType1Extra(IWebview pWebview, JSONArray array) {

        String CallBackID = array.optString(0);

        Context context = pWebview.getContext();

        JSONObject json= new JSONObject();
        try {
            json.put("type", PreferenceUtils.getPushPrefString(context, "type", ""));
            json.put("columnType", PreferenceUtils.getPushPrefString(context, "columnType", ""));
            json.put("columnId", PreferenceUtils.getPushPrefString(context, "columnId", ""));
            json.put("guid", PreferenceUtils.getPushPrefString(context, "guid", ""));
            json.put("columnGuid", PreferenceUtils.getPushPrefString(context, "columnGuid", ""));
            json.put("messageContent", PreferenceUtils.getPushPrefString(context, "messageContent", ""));
            json.put("linkUrl", PreferenceUtils.getPushPrefString(context, "linkUrl", ""));
            json.put("id", PreferenceUtils.getPushPrefString(context, "id", ""));
            json.put("messagePic", PreferenceUtils.getPushPrefString(context, "messagePic", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }

    /**
     * Reads only type and messageContent from the push file, with the same defaults.
     */
    public void getType2Extra(IWebview pWebview, JSONArray array) {

        String CallBackID = array.optString(0);

        Context context = pWebview.getContext();

        JSONObject json= new JSONObject();
        try {
            json.put("type", PreferenceUtils.getPushPrefString(context, "type", ""));
            json.put("messageContent", PreferenceUtils.getPushPrefString(context, "messageContent", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }


    /**
     * Reads type, linkUrl and columnName; columnName is not among the keys getType1Extra returns.
     */
    public void getType3Extra(IWebview pWebview, JSONArray array) {

        String CallBackID = array.optString(0);

        Context context = pWebview.getContext();

        JSONObject json= new JSONObject();
        try {
            json.put("type", PreferenceUtils.getPushPrefString(context, "type", ""));
            json.put("linkUrl", PreferenceUtils.getPushPrefString(context, "linkUrl", ""));
            json.put("columnName", PreferenceUtils.getPushPrefString(context, "columnName", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }

    /**
     * Clears every key in the push file, so later getPushExtra and getType*Extra calls fall back
     * to their defaults; the default preferences used by getItem are untouched.
     */
    public void clearPushExtra(IWebview pWebview, JSONArray array) {
        pWebview.obtainFrameView().obtainApp();

        String CallBackID = array.optString(0);

        PreferenceUtils.clearPushPreference(pWebview.getContext());

        JSONObject json= new JSONObject();
        try {
            json.put("value", "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }

}
