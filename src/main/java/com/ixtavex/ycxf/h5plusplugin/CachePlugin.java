/*
 * Clears caches and controls audio playback for the page. clearCache empties the WebView's cache
 * folder on a worker thread and reports back through a Handler. clearMp3Cache and
 * clearMp3CacheExit clear the ACache store, and the latter also broadcasts the stop action that
 * mp3Exit sends on its own. getMp3LastPlayed and getMp3Playing read their answers from that same
 * ACache store.
 */
package com.ixtavex.ycxf.h5plusplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.audio2.service.MusicPlayer;
import com.ixtavex.ycxf.utils.L;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class CachePlugin extends StandardFeature {

    //清理WebView缓存，结果经Handler回调
     public void clearCache(final IWebview pWebview, final JSONArray array) {
        final Activity activity = pWebview.obtainFrameView().obtainApp().getActivity();
        final String CallBackID = array.optString(0);
        String description = array.optString(1);
        String confirmTitle = array.optString(2);
        final JSONArray newArray = new JSONArray();

        // Handler() binds to the Looper of the thread calling clearCache, so that thread needs
        // one; the callback then runs there rather than on the worker.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 0:
                        // Integer division truncates: 5,000,000 bytes becomes 4882 after the first
                        // division and 4 after the second, so anything under 1 M logs 0.
                        L.e("webviewCache", "清除了" + (long)msg.obj / 1024 / 1024 + "M缓存文件");
                        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);
                        break;
                }
            }
        };

        // The deletion runs on its own thread; the handler answers the page once it is done.
        new Thread(){
            @Override
            public void run() {
                long cacheFileSize = 0;
                // If a listing comes back null, iterating it throws into the catch below, and
                // whatever was counted so far is still sent.
                try{
                    File[] children = activity.getCacheDir().listFiles();
                    for(File file: children) {
                        // Only the WebView's own cache folder is emptied, its subfolders with
                        // their files; files elsewhere in getCacheDir stay.
                        if(file.getName().equals("org.chromium.android_webview")) {
                            File[] chromChildren = file.listFiles();
                            for(File child: chromChildren) {
                                // The size is counted before the delete, whether or not the
                                // delete succeeds.
                                cacheFileSize += delete(child);
                            }
                        }
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The handler acts only on what 0; the size travels boxed as a Long in obj and is
                // cast back there.
                Message msg = new Message();
                msg.what = 0;
                msg.obj = cacheFileSize;
                handler.sendMessage(msg);
            }
        }.start();


    }


    //删除文件或整个文件夹，返回其中文件的大小
    private long delete(File file) {
        long size = 0;
        File[] children = file.listFiles();
        if (children == null) {
            size = file.length();
        } else {
            for (File child : children) {
                size += delete(child);
            }
        }
        file.delete();
        return size;
    }

    //清理音频缓存数据
    public void clearMp3Cache(final IWebview pWebview, final JSONArray array) {
        Activity activity = pWebview.obtainFrameView().obtainApp().getActivity();
        final String CallBackID = array.optString(0);
        final JSONArray newArray = new JSONArray();

        ACache.get(activity).clear();

        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);

    }

    //清理音频缓存数据并退出播放
    public void clearMp3CacheExit(final IWebview pWebview, final JSONArray array) {
        Activity activity = pWebview.obtainFrameView().obtainApp().getActivity();
        final String CallBackID = array.optString(0);
        final JSONArray newArray = new JSONArray();

        ACache.get(activity).clear();

        Intent intent = new Intent("com.ixtavex.ycxf.mp3.stop");
        // The stop is only broadcast; the callback is sent without waiting for any receiver to act
        // on it.
        activity.sendBroadcast(intent);

        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);

    }

    //退出播放
    public void mp3Exit(final IWebview pWebview, final JSONArray array) {
        Activity activity = pWebview.obtainFrameView().obtainApp().getActivity();
        final String CallBackID = array.optString(0);
        final JSONArray newArray = new JSONArray();


        Intent intent = new Intent("com.ixtavex.ycxf.mp3.stop");
        activity.sendBroadcast(intent);

        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);

    }

    public void getMp3LastPlayed(final IWebview pWebview, final JSONArray array) {
        Activity activity = pWebview.obtainFrameView().obtainApp().getActivity();
        final String CallBackID = array.optString(0);
        final String columnId = array.optString(1);

        ACache mCache = ACache.get(activity);


        //按栏目ID读取上次播放记录，没有记录时返回空对象
        JSONObject object = mCache.getAsJSONObject("Mp3LastPlayed_" + columnId);
        JSONObject emptyObject = new JSONObject();

        // The substitution means the page gets a JSON object, never null.
        JSUtil.execCallback(pWebview, CallBackID, object == null ? emptyObject : object, JSUtil.OK, false);

    }

    //获取当前正在播放音频的ID
    public void getMp3Playing(final IWebview pWebview, final JSONArray array) {
        Activity activity = pWebview.obtainFrameView().obtainApp().getActivity();
        final String CallBackID = array.optString(0);

        ACache mCache = ACache.get(activity);
        String currentPlayingId = mCache.getAsString("Mp3LastPlaying_");
        JSONArray jsonArray = new JSONArray();


        // The stored id is returned only while MusicPlayer.playerIsExist() is true; otherwise the
        // one-element array holds an empty string, even if an id is still stored.
        if(MusicPlayer.playerIsExist()) {
            jsonArray.put(currentPlayingId);
        }else {
            jsonArray.put("");
        }

        JSUtil.execCallback(pWebview, CallBackID, jsonArray, JSUtil.OK, false);

    }

}
