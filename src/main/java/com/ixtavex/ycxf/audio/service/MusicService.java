/*
 * Plays audio through the MusicUtil singleton and keeps a custom notification with play/pause,
 * next and stop buttons in step with the player. Commands arrive from startService intents (the
 * "action" extra), from broadcasts caught by mIntentReceiver, from audio focus callbacks and from
 * EventBus events. onCreate starts a looper thread for lyric downloads and blocks until that
 * thread's handler exists. getLrc posts RequestLrc tasks to that handler, and each task writes a
 * lyric file under the cache directory. A stop command saves the resume point to ACache, clears
 * MusicUtil, hides the floating window, removes the notification and stops the service.
 */
package com.ixtavex.ycxf.audio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.MusicUtil;
import com.ixtavex.ycxf.audio.entity.Mp3Event;
import com.ixtavex.ycxf.audio.entity.Mp3Item;
import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.h5plusplugin.PreferenceUtils;
import com.ixtavex.ycxf.http.HttpClient;
import com.ixtavex.ycxf.http.HttpResponseHandler;
import com.ixtavex.ycxf.utils.L;
import com.ixtavex.ycxf.utils.T;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放服务
 * 使用service播放音乐
 */
public class MusicService extends Service {
    private static final String TAG = "FloatWindow";
    /**
     * Assigned on the lyric thread and read on the main thread, so onCreate and the thread both
     * use the service's monitor around it; onDestroy resets it to null so a later onCreate waits
     * for the new thread's handler.
     */
    private static Handler mLrcHandler;
    /**
     * Lyric downloads run on this dedicated looper thread. onCreate waits until the thread has
     * called Looper.prepare() and assigned mLrcHandler; onDestroy quits its looper.
     */
    private Thread mLrcThread = new Thread() {// 创建歌词的下载线程，用异步消息方式去使用
        @Override
        public void run() {
            // Handler() with no arguments binds to the calling thread's looper, so prepare must
            // come first or the constructor throws.
            Looper.prepare();
            // Locks the same object onCreate waits on, so this notifyAll wakes that wait.
            synchronized (MusicService.this) {
                mLrcHandler = new Handler();
                MusicService.this.notifyAll();
            }
            // Blocks here and runs posted RequestLrc tasks until onDestroy quits this looper.
            Looper.loop();
        }
    };
    /**
     * 未初始化
     */
    private static final int NOTIFY_MODE_NONE = 0;
    /**
     * 前台
     */
    private static final int NOTIFY_MODE_FOREGROUND = 1;
    /**
     * 后台
     */
    private static final int NOTIFY_MODE_BACKGROUND = 2;
    /**
     * 上次Service服务启动的id
     */
    private int mServiceStartId = -1;
    // 播放音乐的服务名称
    public static final String BEGIN = "com.ixtavex.ycxf.music.begin";
    /**
     * BEGIN through PREVIOUSMUSIC are values of the "action" string extra read in onStartCommand,
     * not intent actions.
     */
    public static final String COMPLETE = "com.ixtavex.ycxf.music.complete";
    public static final String PLAYORPAUSE = "com.ixtavex.ycxf.music.playpause";
    public static final String NEXTMUSIC = "com.ixtavex.ycxf.music.next";
    public static final String PREVIOUSMUSIC = "com.ixtavex.ycxf.music.previous";

    /**
     * Sent by RequestLrc after a lyric file is written, when the lyric URL is empty, or when the
     * fetch throws.
     */
    public static final String LRC_DOWNLOADED = "com.ixtavex.ycxf.mp3.downloaded";

    /**
     * Caught by mIntentReceiver, and sent both by the notification's play/pause button and by the
     * audio focus listener.
     */
    public static final String TOGGLEPAUSE_ACTION = "com.ixtavex.ycxf.mp3.togglepause";//播放/暂停切换
    /**
     * Sent after each toggle so the floating window can redraw its play state.
     */
    public static final String TOGGLEPAUSE_ACTION_TO_FLOATWINDOW = "com.ixtavex.ycxf.mp3.togglepause.floatwindow";//更新悬浮窗的暂停开启状态
    public static final String PAUSE_ACTION = "com.ixtavex.ycxf.mp3.pause";
    public static final String STOP_ACTION = "com.ixtavex.ycxf.mp3.stop";
    public static final String NEXT_ACTION = "com.ixtavex.ycxf.mp3.next";

    public static final String NEXT_ACTION_NETWORK_SHOULD_TIP = "com.ixtavex.ycxf.mp3.next.networkshouldTips";

    /**
     * Prefix joined with a topic id to form an ACache key; a stop writes an empty string under it.
     */
    public static final String MP3_PLAYING = "Mp3LastPlaying_";
    /**
     * Prefix joined with a topic id; a stop stores a JSON object with itemId and the player
     * position under it.
     */
    public static final String MP3_LAST_PLAYED = "Mp3LastPlayed_";
    /**
     * Subdirectory of the app cache directory; each lyric file inside it is named by its item id.
     */
    public static final String LRC_PATH = "/lrc/";
    /**
     * Built once by getNotification; later calls only replace its contentView.
     */
    private Notification mNotification;
    NotificationManager mNotificationManager;
    MusicUtil musicUtil;
    /**
     * 本地播放列表
     */
    List<Mp3Item> mp3ItemList = new ArrayList();
    /**
     * 当前播放条目所在列表的位置
     */
    int nowIndex = 0;
    /**
     * The latest lyric task; getLrc stops it and removes it from the handler before posting a
     * replacement.
     */
    private RequestLrc mRequestLrc;
    private Context mContext;
    /**
     * The endpoint paths below are appended to this base.
     */
    public static String MIC_BASE_COMMON_URL = "https://api.example";
    public static String ITEM_LIST_URL = "/mp3/item/list";
    public static String LEARN_URL = "/mp3/item/learn";
    public static String PARAISE_URL = "/mp3/item/praise";
    AudioManager am;
    int audioFocusRequestResult;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        mLrcThread.start();
        // The wait sits in a while loop so a spurious wakeup does not end it. Because the thread
        // assigns the handler under this same lock, the notify cannot slip in between the null
        // check and wait().
        synchronized (this) {
            while (mLrcHandler == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("音频", "onCreate()");
        musicUtil = MusicUtil.getInstance();
        // Gives MusicUtil this service as its context.
        musicUtil.setmService(mContext);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // 获取音频服务
        am = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE));
        // 注册控制播放的广播接收器
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(TOGGLEPAUSE_ACTION);
        commandFilter.addAction(PAUSE_ACTION);
        commandFilter.addAction(STOP_ACTION);
        commandFilter.addAction(NEXT_ACTION);
        commandFilter.addAction(Intent.ACTION_SCREEN_OFF);

        // This action only refreshes the notification.
        commandFilter.addAction("com.ixtavex.ycxf.mp3.updatewindow.toogle");

        registerReceiver(mIntentReceiver, commandFilter);
        EventBus.getDefault().register(this);

        // Focus is requested once for each service creation; afChangeListener then pauses, resumes
        // or stops playback.
        audioFocusRequestResult = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Asks for the floating window as soon as the service exists.
        mContext.sendBroadcast(new Intent("com.ixtavex.ycxf.mp3.showwindow"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver, the EventBus registration and the lyric thread made in onCreate are undone
        // here.
        unregisterReceiver(mIntentReceiver);
        EventBus.getDefault().unregister(this);
        am.abandonAudioFocus(afChangeListener);
        // Ends Looper.loop in mLrcThread; tasks still waiting in its queue never run.
        mLrcHandler.getLooper().quit();
        mLrcHandler = null;

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients in the same process get a LocalBinder and call getService on it.
        return mBinder;
    }

    /**
     * 初始化 播放音频
     * 通过 intent 中的 action 区分不同请求
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept so releaseServiceUiAndStop passes the latest start id to stopSelf.
        mServiceStartId = startId;
        if (intent != null) {
            String action = intent.getStringExtra("action");
            switch (action) {
                case BEGIN:
                    // play gets false only when both items exist and the selected item's mp3 URL
                    // equals the playing one's. For example, picking the song that is already
                    // playing gives false, while any other song, or no playing item, gives true.
                    final boolean isNewSong = musicUtil.getPlayingMp3() == null || musicUtil.getNowSongInfo() == null
                            || !musicUtil.getNowSongInfo().getItemMp3Url().equals(musicUtil.getPlayingMp3().getItemMp3Url());
                    musicUtil.setFromListPlay(true);
                    MusicUtil.getInstance().play(isNewSong);
                    break;
                case COMPLETE:
                    // A finished track always counts as a new song.
                    MusicUtil.getInstance().play(true);
                    break;
                case PLAYORPAUSE:
                    musicUtil.setFromListPlay(false);
                    MusicUtil.getInstance().playOrPause();
                    break;
                case PREVIOUSMUSIC:
                    musicUtil.setFromListPlay(false);
                    MusicUtil.getInstance().playNextOrPrevious();
                    break;
                case NEXTMUSIC:
                    musicUtil.setFromListPlay(false);
                    MusicUtil.getInstance().playNextOrPrevious();
                    break;
            }
            // Runs for any non-null intent, including an action value that matches no case.
            updateNotification();
        }
        // Returns whatever Service's default start mode is.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 加载音频文件EventBus
     * 文件缓冲好后，更新通知栏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadSourceEventBus(Mp3Event.LoadEvent event) {
        // LOADED is the only load status that refreshes the notification here.
        if (event.getLoadStatus() == Mp3Event.LOADED) {
            updateNotification();
        }
    }

    /**
     * 记录本地mp3播放记录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveMp3PositionEventBus(Mp3Event.SavePlayPositionEvent event) {
        // The key is the bare item id with no prefix, and the position is stored as a decimal
        // string.
        ACache.get(this).put(event.getMp3Item().getItemId(), event.getPlayedPosition() + "");
        L.d("mp3Play", "played position " + event.getPlayedPosition());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadRecordEventBus(Mp3Event.UploadRecordEvent event) {
        L.d("study", "上传学习记录");
        L.d("study", "startTime=" + event.getStartTime());
        L.d("study", "endTime=" + event.getEndTime());
        L.d("study", "learnTime=" + event.getLearnTime());
        L.d("study", "nowMp3=" + event.getMp3Item().getItemId());
        L.d("study", "userName=" + musicUtil.getUserName());


        // requestMap carries the HTTP headers; params becomes the JSON body.
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("Content-Type", "application/json; charset=utf-8");
        requestMap.put("access_token", "YOUR_ACCESS_TOKEN");
        Map<String, String> params = new HashMap<>();
        Mp3Item nowMp3Item = MusicUtil.getInstance().getPlayingMp3();
        // The record uses the currently playing item, not the event's item.
        params.put("TopicId", nowMp3Item.getTopicId());
        params.put("ItemId", nowMp3Item.getItemId());
        params.put("TopicTitle", musicUtil.getTopicTitle());
        params.put("ItemTitle", nowMp3Item.getItemTitle());
        params.put("StartTime", event.getStartTime());
        params.put("EndTime", event.getEndTime());
        // LearnHour comes from the event, while ItemHour and LearnCredit come from the playing
        // item.
        params.put("LearnHour", event.getLearnTime() + "");
        params.put("ItemHour", nowMp3Item.getItemSecond() + "");
        params.put("LearnCredit", nowMp3Item.getItemCredit() + "");
        params.put("UserId", musicUtil.getUserId());
        params.put("UserName", musicUtil.getUserName());
        params.put("UserPhoto", musicUtil.getUserPhoto());
        HttpClient.postJson(MIC_BASE_COMMON_URL + LEARN_URL,
                params, requestMap, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Headers responseHeaders, String responseString) {
                        super.onSuccess(status, responseHeaders, responseString);
                        L.d("res", responseString);
                        // Only an HTTP 200 body is parsed, and its StateCode is read as an
                        // integer.
                        if (status == 200) {
                            com.alibaba.fastjson.JSONObject object = JSON.parseObject(responseString);
                            int stateCode = object.getInteger("StateCode");
                            switch (stateCode) {
                                case 200:
                                    com.alibaba.fastjson.JSONObject dataObject = object.getJSONObject("Data");
                                    break;
                                default:
                            }
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                    }
                });
    }

    /**
     * Overloads the position-saving method's name, but EventBus dispatches by parameter type, so
     * only a DownloadLrcEvent reaches this method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void saveMp3PositionEventBus(Mp3Event.DownloadLrcEvent event) {
        getLrc();
    }

    private void getLrc() {
        // mkdirs runs only when the lyric directory is missing.
        String path = getCacheDir().getAbsolutePath() + LRC_PATH;
        File lrcDirFile = new File(path);
        if (!lrcDirFile.exists()) {
            lrcDirFile.mkdirs();
        }
        // 检测歌词线程是否启动，是则停止
        if (mRequestLrc != null) {
            mRequestLrc.stop();
            // removeCallbacks drops the earlier task if it has not started yet. stop() covers a
            // task that has started but not yet passed its stop check.
            mLrcHandler.removeCallbacks(mRequestLrc);
        }
        // 开启异步消息，去线程中创建下载歌词请求类
        if (musicUtil.getNowSongInfo() != null) {
            mRequestLrc = new RequestLrc(musicUtil.getNowSongInfo());
            // The 70 ms delay lets a quick run of requests replace each other before any fetch
            // starts.
            mLrcHandler.postDelayed(mRequestLrc, 70);
        }
    }

    /**
     * 写一个内部工具类 用于请求歌词
     */
    class RequestLrc implements Runnable {

        /**
         * Set from the main thread by stop() and read on the lyric thread.
         */
        private boolean stop;

        /**
         * The item captured when the task was created; later song changes do not affect this task.
         */
        private Mp3Item musicInfo;

        RequestLrc(Mp3Item musicInfo) {
            this.musicInfo = musicInfo;
        }

        public void stop() {
            stop = true;
        }

        @Override
        public void run() {
            String url;
            // A present but empty lyric URL still broadcasts LRC_DOWNLOADED, so listeners stop
            // waiting. A null URL falls through to the fetch with url == null, which fails.
            if (musicInfo != null && musicInfo.getItemMp3TextUrl() != null) {
                url = musicInfo.getItemMp3TextUrl();
                if (TextUtils.isEmpty(url)) {
                    sendBroadcast(new Intent(LRC_DOWNLOADED));
                    return;
                }
            } else {
                url = null;
            }
            // Checked once before the fetch; stopping after this point does not prevent the file
            // write.
            if (!stop) {
                String path = getCacheDir().getAbsolutePath() + LRC_PATH
                        + musicInfo.getItemId();// 以条目 id 作为文件名称
                File file = new File(path);
                try {
                    // Blocking network call, run on the lyric thread rather than the main thread.
                    String result = HttpClient.getResposeString(url);
                    // A null or empty response writes nothing and sends no broadcast.
                    if (result != null && !result.isEmpty()) {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        writeToFile(file, result);
                        sendBroadcast(new Intent(LRC_DOWNLOADED));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed fetch still broadcasts, so listeners stop waiting.
                    sendBroadcast(new Intent(LRC_DOWNLOADED));
                }

            }
        }
    }

    /**
     * Synchronized so that the lyric thread writes one file at a time. A failed write deletes the
     * file, so no partial lyric is left.
     */
    private synchronized void writeToFile(File file, String text) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // getBytes uses the platform default charset.
            fos.write(text.getBytes());
        } catch (FileNotFoundException e) {
            // A FileNotFoundException leaves the file in place; only an IOException deletes it.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * Registered in onCreate with requestAudioFocus and abandoned in onDestroy or on permanent
     * loss.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            // Playback is paused through the same TOGGLEPAUSE_ACTION broadcast the notification
            // uses, and lossTransient records that the pause came from focus loss. Only that case
            // is resumed on AUDIOFOCUS_GAIN.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                L.d("OnAudioFocusChangeListener", "AUDIOFOCUS_LOSS_TRANSIENT");
                if (musicUtil.getMediaPlayer() != null) {
                    if (musicUtil.getMediaPlayer().isPlaying()) {
                        // Set only when the player was playing at the moment of loss, so a track
                        // the user had paused is not resumed on regain.
                        lossTransient = true;
                        MusicService.this.sendBroadcast(new Intent(MusicService.TOGGLEPAUSE_ACTION));
                    }
                }

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                L.d("OnAudioFocusChangeListener", "AUDIOFOCUS_GAIN");
                if (musicUtil.getMediaPlayer() != null) {
                    if (lossTransient) {
                        MusicService.this.sendBroadcast(new Intent(MusicService.TOGGLEPAUSE_ACTION));
                        lossTransient = false;
                    }
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                L.d("OnAudioFocusChangeListener", "AUDIOFOCUS_LOSS");
                // STOP_ACTION goes through mIntentReceiver, which saves the position and stops the
                // service. Focus is then abandoned, so this listener gets no more callbacks.
                MusicService.this.sendBroadcast(new Intent(MusicService.STOP_ACTION));
                am.abandonAudioFocus(afChangeListener);
            }
        }
    };

    boolean isStopThread;
    boolean lossTransient = false;

    // broadcast action
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Toggles the player, redraws the notification, then tells the floating window.
            if (action.equals(TOGGLEPAUSE_ACTION)) {
                musicUtil.playOrPause();//播放或者暂停
                updateNotification();
                sendBroadcast(new Intent(TOGGLEPAUSE_ACTION_TO_FLOATWINDOW));
            } else if (action.equals(NEXT_ACTION)) {
                // Marks this skip as not from the list, then fetches the topic's item list before
                // moving on.
                musicUtil.setFromListPlay(false);
                findListAndNext();
            } else if (action.equals(STOP_ACTION)) {
                // Stopping clears the playing marker for the topic and stores the resume point. It
                // then clears MusicUtil, resets the network prompt preference, hides the window
                // and stops the service.
                ACache aCache = ACache.get(context);
                if (musicUtil.getNowSongInfo() != null) {
                    aCache.put(MP3_PLAYING + musicUtil.getNowSongInfo().getTopicId(), "");
                }
                if (musicUtil.getPlayingMp3() != null) {//记录停止时刻的资源
                    // The resume point is read from the player before musicUtil.clean() runs, so
                    // it reflects the player at the time of the stop.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("itemId", musicUtil.getPlayingMp3().getItemId());
                        // The position is stored as a string.
                        jsonObject.put("duration", musicUtil.getMediaPlayer().getCurrentPosition() + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    aCache.put(MP3_LAST_PLAYED + musicUtil.getPlayingMp3().getTopicId(), jsonObject);
                }
                musicUtil.clean();
                // Every stop writes NETWORK_DONTKNOW_CAN_MOBILE into the NETWORK_TIPS preference.
                PreferenceUtils.setPrefInt(mContext, MusicUtil.NETWORK_TIPS, MusicUtil.NETWORK_DONTKNOW_CAN_MOBILE);

                sendBroadcast(new Intent("com.ixtavex.ycxf.mp3.hidewindow"));
                releaseServiceUiAndStop();

            } else if (action.equals("com.ixtavex.ycxf.mp3.updatewindow.toogle")) {
                updateNotification();
            }
        }
    };


    /**
     * Requests the current page of the topic's items, using the topic, order and paging values
     * that musicUtil holds. On success it replaces the playlist and advances to the next item.
     */
    private void findListAndNext() {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("Content-Type", "application/x-www-form-urlencoded");
        requestMap.put("access_token", "YOUR_ACCESS_TOKEN");
        Map<String, String> params = new HashMap<>();
        params.put("topicId", musicUtil.getTopicId());
        params.put("userId", musicUtil.getUserId());
        params.put("orderType", musicUtil.getOrderType());
        // Paging numbers are sent as strings in the query parameters.
        params.put("pageIndex", musicUtil.getPageIndex() + "");
        params.put("pageSize", musicUtil.getPageSize() + "");
        HttpClient.getJson(MIC_BASE_COMMON_URL + ITEM_LIST_URL,
                params, requestMap, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Headers responseHeaders, String responseString) {
                        super.onSuccess(status, responseHeaders, responseString);
                        L.d("item-list-res", responseString);
                        if (status == 200) {
                            com.alibaba.fastjson.JSONObject object = JSON.parseObject(responseString);
                            int stateCode = object.getInteger("StateCode");
                            switch (stateCode) {
                                case 200:
                                    JSONArray dataArray = object.getJSONArray("Data");
                                    List<Mp3Item> mp3ItemList = JSONArray.parseArray(dataArray.toJSONString(), Mp3Item.class);
                                    // An empty page shows a toast and leaves the existing list and
                                    // playback unchanged.
                                    if (mp3ItemList.size() == 0) {
                                        T.showShort(mContext, "播放列表为空");
                                    } else {
                                        // The new list is set before next() and
                                        // playNextOrPrevious() run. The notification and the
                                        // "next.updateui" broadcast follow, so they see the new
                                        // item.
                                        musicUtil.setList(mp3ItemList);
                                        musicUtil.next();
                                        musicUtil.playNextOrPrevious();
                                        updateNotification();
                                        sendBroadcast(new Intent("com.wm.remusic.next.updateui"));
                                    }

                                    break;
                                default:
                                    // A bad StateCode, a non-200 status and a transport failure
                                    // all show the same toast.
                                    T.showShort(MusicService.this, "网络请求错误");
                                    break;
                            }
                        } else {
                            T.showShort(MusicService.this, "网络请求错误");

                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                        T.showShort(mContext, "网络请求错误");
                    }
                });
    }

    /**
     * IBinder 是一个接口
     * LocalBinder extends Binder 是一个类
     * 通过 LocalBinder 和当前组件绑定，关联
     * 当进行绑定的时候，默认调用自己内部的方法，调用这个对象来返回
     */
    public class LocalBinder extends Binder {
        /**
         * Works only for callers in the same process, since it returns the service object itself.
         */
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Closes the notification shade through reflection on the hidden StatusBarManager class. Any
     * reflection failure is only logged.
     */
    public void collapseStatusBar() {
        // A null "statusbar" service returns early, before any reflection is tried.
        Object statusBarManager = this.getSystemService("statusbar");
        if (statusBarManager == null) {
            return;
        }
        try {

            Class<?> statusbarManager = Class
                    .forName("android.app.StatusBarManager");
            Method collapse = null;
            // The collapse method is "collapse" up to API 16 and "collapsePanels" after that.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusbarManager.getMethod("collapse");
            } else {
                collapse = statusbarManager.getMethod("collapsePanels");
            }
            collapse.setAccessible(true);
            collapse.invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 取消通知栏并停止服务
     */
    private void releaseServiceUiAndStop() {
        // The notification is removed first, so the service does not stop with a foreground
        // notification still up.
        cancelNotification();
        // stopSelf(int) stops the service only if no newer start request has arrived since this
        // id.
        stopSelf(mServiceStartId);
    }


    /**
     * Maps the player state to a mode: playing gives FOREGROUND and anything else gives
     * BACKGROUND. This method never chooses NONE; only cancelNotification sets it. For example,
     * going from FOREGROUND to BACKGROUND on Lollipop or later calls stopForeground(false), which
     * keeps the notification, and then notify re-posts it. Before Lollipop, stopForeground(true)
     * removes it, and notify posts it again.
     */
    private void updateNotification() {
        final int newNotifyMode;
        if (isPlaying()) {
            newNotifyMode = NOTIFY_MODE_FOREGROUND;
        } else {
            newNotifyMode = NOTIFY_MODE_BACKGROUND;
        }
        if (mNotifyMode != newNotifyMode) {
            if (mNotifyMode == NOTIFY_MODE_FOREGROUND) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    stopForeground(newNotifyMode == NOTIFY_MODE_NONE);
                } else {
                    stopForeground(newNotifyMode == NOTIFY_MODE_NONE || newNotifyMode == NOTIFY_MODE_BACKGROUND);
                }
            } else if (newNotifyMode == NOTIFY_MODE_NONE) {
                mNotificationManager.cancel(mNotificationId);
                mNotificationPostTime = 0;
            }
        }
        if (newNotifyMode == NOTIFY_MODE_FOREGROUND) {
            // Calling startForeground again with the same id replaces the posted notification.
            startForeground(mNotificationId, getNotification());
        } else if (newNotifyMode == NOTIFY_MODE_BACKGROUND) {
            mNotificationManager.notify(mNotificationId, getNotification());
        }
        mNotifyMode = newNotifyMode;
    }

    /**
     * Puts the mode back to NONE and clears the post time, so the next update posts a new
     * notification.
     */
    private void cancelNotification() {
        stopForeground(true);
        mNotificationManager.cancel(mNotificationId);
        mNotificationPostTime = 0;
        mNotifyMode = NOTIFY_MODE_NONE;
    }

    //悬浮窗伴随的通知的调用ID
    private int mNotificationId = 1000;
    /**
     * 0 means no notification is posted; getNotification stamps the time once and keeps it until
     * cancelNotification.
     */
    private long mNotificationPostTime = 0;
    /**
     * Starts at NONE, so the first update never calls stopForeground.
     */
    private int mNotifyMode = NOTIFY_MODE_NONE;

    /**
     * The last cover bitmap; it is kept when a later fetch delivers null.
     */
    Bitmap mNoBit;

    /**
     * 播放时使用的通知栏
     */
    private Notification getNotification() {
        final boolean isPlaying = isPlaying();
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.notification);
        // Needs a non-null list and a source position inside its bounds, or this line throws.
        Mp3Item item = musicUtil.getList().get(musicUtil.getSourcePosition());
        final String nameStr = item.getItemTitle();
        // The title is a fixed string; the second line shows the current item's title.
        contentView.setTextViewText(R.id.title, "党员随身听");
        contentView.setTextViewText(R.id.text, nameStr);

        /**
         * 播放/暂停的按钮用自定义广播实现
         */
        Intent toggleIntent = new Intent(TOGGLEPAUSE_ACTION);
        toggleIntent.putExtra("FLAG", 1);
        // All three buttons use request code 0. The intents differ by action, and
        // Intent.filterEquals compares actions but not extras, so they remain three separate
        // PendingIntents.
        final PendingIntent toggleCommandPendingIntent = PendingIntent.getBroadcast(this, 0, toggleIntent, 0);
        contentView.setImageViewResource(R.id.iv_pause, isPlaying ? R.drawable.note_btn_pause : R.drawable.note_btn_play);
        contentView.setOnClickPendingIntent(R.id.iv_pause, toggleCommandPendingIntent);

        /**
         * 下一首的按钮用自定义广播实现
         */
        Intent nextIntent = new Intent(NEXT_ACTION);
        nextIntent.putExtra("FLAG", 2);
        final PendingIntent nextCommandPendingIntent = PendingIntent.getBroadcast(this, 0, nextIntent, 0);
        contentView.setOnClickPendingIntent(R.id.iv_next, nextCommandPendingIntent);

        /**
         * stop按钮同理
         */
        Intent stopIntent = new Intent(STOP_ACTION);
        stopIntent.putExtra("FLAG", 3);
        final PendingIntent stopCommandPendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, 0);
        contentView.setOnClickPendingIntent(R.id.iv_stop, stopCommandPendingIntent);


        // 点击通知栏之后，会跳转到哪个页面
        Intent notificationIntent = new Intent();
        // An explicit component, so the tap opens MusicActivity directly.
        notificationIntent.setComponent(new ComponentName("com.ixtavex.ycxf", "com.ixtavex.ycxf.audio.MusicActivity"));

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle extraBundle = new Bundle();
        extraBundle.putString("TopicTitle", musicUtil.getNowSongInfo() == null ? "" : musicUtil.getNowSongInfo().getItemTitle());
        extraBundle.putString("themeImg", musicUtil.getTopicThemeImgUrl());
        extraBundle.putString("index", musicUtil.getSourcePosition() + "");
        // The whole playlist travels to the activity as one JSON string.
        extraBundle.putString("list", JSON.toJSONString(musicUtil.getList()));
        extraBundle.putString("userId", musicUtil.getUserId());
        extraBundle.putString("userName", musicUtil.getUserName());
        extraBundle.putString("userPhoto", musicUtil.getUserPhoto());
        extraBundle.putString("topicId", musicUtil.getTopicId());
        extraBundle.putString("orderType", musicUtil.getOrderType());
        extraBundle.putInt("PageIndex", musicUtil.getPageIndex());
        extraBundle.putInt("PageSize", musicUtil.getPageSize());

        notificationIntent.putExtras(extraBundle);

        // 传递页面参数：
        // 伴随通知栏的代码也是一个PendingIntent对象，封装了用户点击通知以后需要触发的动作
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(
                Uri.parse(MusicUtil.getInstance().getTopicThemeImgUrl()))
                .setProgressiveRenderingEnabled(true)
                .build();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);

        BaseBitmapDataSubscriber subscriber = new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // You can use the bitmap in only limited ways
                // No need to do any cleanup.
                if (bitmap != null) {
                    mNoBit = bitmap;
                }
                // A null bitmap keeps the previous mNoBit, which may itself be null before any
                // image has arrived.
                contentView.setImageViewBitmap(R.id.image, mNoBit);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // No cleanup required here
                mNoBit = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                contentView.setImageViewBitmap(R.id.image, mNoBit);

            }
        };
        // CallerThreadExecutor runs the callbacks on whichever thread finishes the fetch. A bitmap
        // that arrives after the notification is posted only appears once a later update posts the
        // views again.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());

        // The time is set on the first post only, so later updates do not move the notification's
        // timestamp.
        if (mNotificationPostTime == 0) {
            mNotificationPostTime = System.currentTimeMillis();
        }
        if (mNotification == null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContent(contentView)
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(notificationPendingIntent)
                    .setWhen(mNotificationPostTime);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Hides the timestamp on the notification from API 17 on.
                builder.setShowWhen(false);
            }

            mNotification = builder.build();
        } else {
            // Reuses the built notification and swaps in the new views, so the icon and content
            // intent from the first build stay.
            mNotification.contentView = contentView;
        }

        return mNotification;
    }

    /**
     * Reading the state can change it: when musicUtil has no player yet, playOrPause runs first.
     * The result then comes from the player that exists afterwards.
     */
    private boolean isPlaying() {
        if (musicUtil.getMediaPlayer() == null) {
            musicUtil.playOrPause();
        }
        return musicUtil.getMediaPlayer().isPlaying();
    }
}
