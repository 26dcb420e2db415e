package com.ixtavex.ycxf.h5plusplugin;

import android.content.Context;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes the default preferences and the push-extras file to the page.
 */
public class SharePrefrencePlugin extends StandardFeature {


    public void saveItem(IWebview pWebview, JSONArray array) {
        pWebview.obtainFrameView().obtainApp().getActivity();

        String CallBackID = array.optString(0);
        String key = array.optString(1);
        String value = array.optString(2);

        JSONArray newArray = new JSONArray();

        PreferenceUtils.setPrefString(pWebview.getContext(), key, value);

        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);
    }



    public void getItem(IWebview pWebview, JSONArray array) {
        pWebview.obtainFrameView().obtainApp().getActivity();

        String CallBackID = array.optString(0);
        String key = array.optString(1);
        String defaultValue = array.optString(2);

        JSONArray newArray = new JSONArray();

        // When the key is absent, the default passed by the page comes back; if no default was
        // given, optString makes it "".
        String preference = PreferenceUtils.getPrefString(pWebview.getContext(), key, defaultValue);





        String key2= "value";
        //将数据信息封装到json文件中并且转成string
        String strJson="{\"value\":\""+preference+"\"}";

        //创建JSONObject 存放取到的值
        JSONObject json= new JSONObject();

        try {
            json.put(key2, preference);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }

    public void getPushExtra(IWebview pWebview, JSONArray array) {
        pWebview.obtainFrameView().obtainApp();




        String CallBackID = array.optString(0);
        String key = array.optString(1);
        String defaultValue = array.optString(2);

        String preference = PreferenceUtils.getPushPrefString(pWebview.getContext(), key, defaultValue);




        String key2= "value";

        //创建JSONObject 存放取到的值
        JSONObject json= new JSONObject();

        try {
            json.put(key2, preference);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }

    public void getType1Extra(IWebview pWebview, JSONArray array) {

        String CallBackID = array.optString(0);

        Context context = pWebview.getContext();

        // Every missing field defaults to "", so the page gets all nine keys whether or not a push
        // stored them.
        String push_type1 = PreferenceUtils.getPushPrefString(context, "type", "");
        String column_type1= PreferenceUtils.getPushPrefString(context, "columnType", "");
        String columnId1= PreferenceUtils.getPushPrefString(context, "columnId", "");
        String guid1= PreferenceUtils.getPushPrefString(context, "guid", "");
        String columnGuid1= PreferenceUtils.getPushPrefString(context, "columnGuid", "");
        String messageContent1= PreferenceUtils.getPushPrefString(context, "messageContent", "");
        String linkUrl1= PreferenceUtils.getPushPrefString(context, "linkUrl", "");
        String id1= PreferenceUtils.getPushPrefString(context, "id", "");
        String messagePic1= PreferenceUtils.getPushPrefString(context, "messagePic", "");

        JSONObject json= new JSONObject();
        try {
            json.put("type", push_type1);
            json.put("columnType", column_type1);
            json.put("columnId", columnId1);
            json.put("guid", guid1);
            json.put("columnGuid", columnGuid1);
            json.put("messageContent", messageContent1);
            json.put("linkUrl", linkUrl1);
            json.put("id", id1);
            json.put("messagePic", messagePic1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }

    public void getType2Extra(IWebview pWebview, JSONArray array) {

        String CallBackID = array.optString(0);

        Context context = pWebview.getContext();

        String push_type1 = PreferenceUtils.getPushPrefString(context, "type", "");
        String messageContent1= PreferenceUtils.getPushPrefString(context, "messageContent", "");

        JSONObject json= new JSONObject();
        try {
            json.put("type", push_type1);
            json.put("messageContent", messageContent1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }


    public void getType3Extra(IWebview pWebview, JSONArray array) {

        String CallBackID = array.optString(0);

        Context context = pWebview.getContext();

        String push_type1 = PreferenceUtils.getPushPrefString(context, "type", "");
        String linkUrl1= PreferenceUtils.getPushPrefString(context, "linkUrl", "");
        String columnName1= PreferenceUtils.getPushPrefString(context, "columnName", "");

        JSONObject json= new JSONObject();
        try {
            json.put("type", push_type1);
            json.put("linkUrl", linkUrl1);
            json.put("columnName", columnName1);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, CallBackID,json, JSUtil.OK, false);
    }

    public void clearPushExtra(IWebview pWebview, JSONArray array) {
        pWebview.obtainFrameView().obtainApp();

        String CallBackID = array.optString(0);

        // Clears only the push file; values written by saveItem are left in place.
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
