/*
 * Runs audio playback as an Android service. Bound clients drive it through the AIDL stub, which
 * builds a VOD player on the first play, switches its content URL on later plays, and reloads the
 * item list from the server before each prev, next or auto-next step. Player callbacks become
 * broadcasts and start or stop two one-second handler loops. One loop counts down the seconds an
 * item still needs and counts up the seconds studied; the other adds up seconds toward a points
 * task. Both totals are posted over HTTP when the item changes or playback stops, and positions
 * are cached in ACache so playback can resume. A looper thread fetches lyric text, and the
 * notification's pause, next and stop buttons come back as broadcasts to this service.
 */
package com.ixtavex.ycxf.audio2.service;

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
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.netease.neliveplayer.playerkit.common.log.LogUtil;
import com.netease.neliveplayer.playerkit.sdk.PlayerManager;
import com.netease.neliveplayer.playerkit.sdk.VodPlayer;
import com.netease.neliveplayer.playerkit.sdk.VodPlayerObserver;
import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.SDKOptions;
import com.netease.neliveplayer.playerkit.sdk.model.StateInfo;
import com.netease.neliveplayer.playerkit.sdk.model.VideoBufferStrategy;
import com.netease.neliveplayer.playerkit.sdk.model.VideoOptions;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;
import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.entity.Mp3Item;
import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.audio2.NetworkDialogActivity;
import com.ixtavex.ycxf.audio2.phonereceiver.Observer;
import com.ixtavex.ycxf.audio2.phonereceiver.PhoneCallStateObserver;
import com.ixtavex.ycxf.audio2.util.HttpPostUtils;
import com.ixtavex.ycxf.audio2.util.NetworkUtil;
import com.ixtavex.ycxf.http.HttpClient;
import com.ixtavex.ycxf.http.HttpResponseHandler;
import com.ixtavex.ycxf.utils.L;
import com.ixtavex.ycxf.utils.SystemUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频播放的服务 负责播放播放管理 播放通知栏
 */
public class MediaService extends Service {

    /**
     * Player state actions broadcast from playerObserver, one per callback; receivers match on
     * these exact strings, so renaming one breaks every listener.
     */
    public static final String PLAYER_PREPARING = "com.ixtavex.player.onPreparing";
    public static final String PLAYER_PREPARED = "com.ixtavex.player.onPrepared";
    public static final String PLAYER_BUFFERING_START = "com.ixtavex.player.onBufferingStart";
    public static final String PLAYER_BUFFERING_END = "com.ixtavex.player.onBufferingEnd";
    public static final String PLAYER_BUFFERING = "com.ixtavex.player.onBuffering";
    public static final String PLAYER_ERROR = "com.ixtavex.player.onError";
    public static final String PLAYER_COMPLETION = "com.ixtavex.player.completed";
    public static final String PLAYER_SEEK_COMPLETED = "com.ixtavex.player.seek.completed";
    public static final String PLAYER_FIRSTAUDIO_RENDERED = "com.ixtavex.player.onFirstAudioRendered";

    /**
     * Broadcast from onNetStateBad with no extras.
     */
    public static final String PLAYER_NETSTATE_BAD ="com.ixtavex.player.netstatebad";

    //mp3地址为空
    public static final String PLAYER_MP3_URL_ERROR = "com.ixtavex.player.mp3url.error";
    //刷新播放列表成功
    public static final String PLAYER_LIST_REFRESH_SUCCESS = "com.ixtavex.player.list.refresh.success";
    //刷新播放列表异常
    public static final String PLAYER_LIST_REFRESH_FAILED = "com.ixtavex.player.list.refresh.failed";

    //加载播放列表开始
    public static final String PLAYER_LIST_LOAD_START = "com.ixtavex.player.list.load.start";
    //加载播放列表失败
    public static final String PLAYER_LIST_LOAD_FAILED = "com.ixtavex.player.list.load.failed";
    //加载播放列表成功
    public static final String PLAYER_LIST_LOAD_SUCCESS = "com.ixtavex.player.list.load.success";

    public static final String TAG = "MediaService";
    public static final String TAG2 = "myPlayer";
    public static final String TAG3 = "mediaPlayer";

    /**
     * TOGGLEPAUSE, NEXT and STOP come back from the notification buttons and are handled by
     * mIntentReceiver. PAUSE_ACTION and PAUSE_ACTION_TO_FLOATWINDOW are sent out by stub.pause,
     * and the float-window action is also sent after each toggle.
     */
    public static final String TOGGLEPAUSE_ACTION = "com.ixtavex.ycxf.mp3.togglepause";
    public static final String PAUSE_ACTION = "com.ixtavex.ycxf.mp3.pause";
    public static final String PAUSE_ACTION_TO_FLOATWINDOW = "com.ixtavex.ycxf.mp3.togglepause.floatwindow";
    public static final String STOP_ACTION = "com.ixtavex.ycxf.mp3.stop";
    public static final String NEXT_ACTION = "com.ixtavex.ycxf.mp3.next";

    /**
     * LRC_DOWNLOAD_START is sent by getLrc before the fetch is queued. RequestLrc sends
     * LRC_DOWNLOADED when text arrives, when the item has an empty text URL, or when the download
     * throws.
     */
    public static final String LRC_DOWNLOAD_START = "com.ixtavex.ycxf.mp3.download.start";
    public static final String LRC_DOWNLOADED = "com.ixtavex.ycxf.mp3.downloaded";

    //用来记录当前mp3播放到的位置
    public static final String MP3_LAST_PLAYED = "Mp3LastPlayed_";
    //用来记录当前正在播放的mp3
    public static final String MP3_PLAYING = "Mp3LastPlaying_";
    //每个mp3上次播放到的位置
    public static final String LAST_PLAY_DURATION = "last_played_duration_";

    //移动网络下是否允许播放的缓存键和取值
    public static final String NETWORK_TIPS = "network_tip";
    /**
     * Values stored under NETWORK_TIPS. The wifi receiver pauses playback and asks the user unless
     * the stored value is NETWORK_CAN_MOBILE, and an empty value counts as don't-know. Each
     * STOP_ACTION writes the don't-know value back, so the question comes up again in the next
     * session.
     */
    public static final String NETWORK_CAN_MOBILE = "can_mobile";
    public static final String NETWORK_CANNOT_MOBILE = "can_not_mobile";
    public static final String NETWORK_DONTKNOW_CAN_MOBILE = "dont_konw_can_mobile";

    public static final String TAG_PAUSE = "ispause";
    public static final String TAG_EARN = "earnearn";

    /**
     * Set to the service itself in onCreate and used wherever a Context is needed.
     */
    private Context mContext;
    /**
     * Static and created on mLrcThread, so it stays null until that thread has run Looper.prepare.
     * getLrc posts lyric downloads here, and onDestroy quits its looper.
     */
    private static Handler mLrcHandler;
    /**
     * Most recently queued lyric task, kept so the next getLrc can flag it stopped and remove it
     * from the queue.
     */
    private RequestLrc mRequestLrc;
    /**
     * Started once in onCreate. A Thread can be started only once, so each service instance gets a
     * single lyric thread.
     */
    private Thread mLrcThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // prepare must run before the Handler is built on this thread, because a Handler built
            // on a thread without a looper throws.
            Looper.prepare();
            mLrcHandler = new Handler();
            // Blocks and runs posted lyric tasks until onDestroy quits this looper.
            Looper.loop();
        }
    });

    //用来存放所有的列表数据
    private List<Mp3Item> mp3ItemList = new ArrayList<Mp3Item>();
    //声明当前播放器到第几个mp3了
    private int nowIndex = 0;
    //当前播放音频的信息
    private Mp3Item playingMp3;
    //判断当前是否处于暂停状态
    private boolean isPause = false;

    /**
     * False from onPreparing until onPrepared, and exposed to clients through stub.isPrepared.
     */
    private boolean isPrepared =false;

    /**
     * Stamped in "yyyy-MM-dd HH:mm:ss" format. The start time is set by getNowMp3NeedStudyTime and
     * the end time by uploadStudyRecord, and both go out with the study record.
     */
    private String studyStartTime ="";
    private String studyEndTime = "";

    private ACache aCache;
    NotificationManager mNotificationManager;
    /**
     * Built on the first getNotification and reused afterwards; later calls only swap in a new
     * contentView.
     */
    private Notification mNotification;
    /**
     * Hands a bitmap from the Fresco callback to the next getNotification, which shows it once and
     * clears it.
     */
    Bitmap mNoBit;
    //当前播放音频的歌词内容
    private String nowLrcContent ="";

    SDKOptions sdkOptions;

    /**
     * Refreshed from MusicPlayer by loadMicBaseCommonUrl before every list load and record upload,
     * so a changed address takes effect on the next request.
     */
    public String itemListUrl = "";
    public String  learnUrl =  "";
    public String paraiseUrl ="";
    //当前音频还需要学习的秒数
    static int needStudyTime = 0;
    //当前音频本次已学习的秒数
    static int studyTime = 0;
    /**
     * Set once the countdown for the current item reaches zero and its record is uploaded. While
     * true, uploadStudyRecord returns at once and the countdown is not restarted.
     * getNowMp3NeedStudyTime clears it for the next item.
     */
    static boolean studyFinish = false;
    private static final int SHOW_PROGRESS = 1;
    /**
     * Message codes for studyTimeHandler: SHOW_STUDY_TIME drives the per-item countdown and
     * ADD_STUDY_TIME drives the points counter.
     */
    private static final int SHOW_STUDY_TIME = 100;
    private static final int ADD_STUDY_TIME = 200;

    //来电状态监听 空闲时开始播放 来电时停止播放 尚未播放时不处理
    private Observer<Integer> localPhoneObserver = new Observer<Integer>() {
        // Calls the player directly instead of going through stub.start and stub.pause. isPause,
        // the study timers and the notification keep their previous state. States other than 0 and
        // 1 are only logged.
        @Override
        public void onEvent(Integer state) {
            if (player == null) {
                return;
            }
            if (state == 0) {
                player.start();
            } else if (state == 1) {
                player.stop();
            } else {
                Log.i(TAG, "localPhoneObserver onEvent " + state);
            }
        }
    };


    //学习时长增加 每1s增加一次
    private Handler studyTimeHandler = new Handler(){

        // The handler is created with the default constructor while the service is being built, so
        // messages run on that thread's looper (the main thread) and the counters are updated
        // there.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SHOW_STUDY_TIME:

                    L.d(TAG2, "need:" + needStudyTime);
                    // Countdown example: if needStudyTime starts at 3, three ticks bring it to 0
                    // with studyTime at 3, and the fourth tick uploads the record and ends the
                    // loop. A start value below zero never equals 0, so those ticks keep counting.
                    if (needStudyTime  == 0) {
                        // Must run before studyFinish is set, because uploadStudyRecord returns
                        // without posting once studyFinish is true.
                        uploadStudyRecord();
                        studyFinish =true;
                        // Clears any other queued countdown ticks so none of them runs after
                        // completion.
                        removeMessages(SHOW_STUDY_TIME);
                        return;
                    }
                    needStudyTime -= 1;
                    studyTime += 1;
                    //每隔1s发送一次 用来增加播放时长
                    msg = obtainMessage(SHOW_STUDY_TIME);
                    // Each tick schedules the next tick one second later; the loop only stops
                    // through removeMessages or the zero branch above.
                    sendMessageDelayed(msg, 1000);
                    break;
                case ADD_STUDY_TIME:
                    // The points counter has no upper limit. It grows until pause, buffering, an
                    // error, completion or stop removes its message, and submitPoint resets it
                    // only after the server accepts the points.
                    addStudyTime += 1;
                    L.e(TAG_EARN,"now addStudyTime is "+addStudyTime);
                    msg = obtainMessage(ADD_STUDY_TIME);
                    studyTimeHandler.sendMessageDelayed(msg,1000);
                    break;
            }
        }

    };


    //积分任务累计的播放秒数
    static int addStudyTime = 0;

    /**
     * NONE is set only by cancelNotification. updateNotification picks FOREGROUND while the player
     * is playing and BACKGROUND otherwise.
     */
    private static final int NOTIFY_MODE_NONE = 0;
    private static final int NOTIFY_MODE_FOREGROUND = 1;
    private static final int NOTIFY_MODE_BACKGROUND = 2;

    /**
     * Set when a notification is first built after a cancel, and reset to 0 by cancelNotification.
     */
    private long mNotificationPostTime = 0;
    private int mNotifyMode = NOTIFY_MODE_NONE;
    /**
     * startForeground and notify share this id, so the ongoing and the background notification
     * replace each other instead of stacking.
     */
    private int mNotificationId = 1000;

    //播放管理器
    protected VodPlayer player;

    //标记当前播放器是否是从缓存回复播放的
    private boolean playFromLastDuration = false;

    /**
     * Player statistics upload hooks. onDataUpload returns true whatever sendData returns;
     * onDocumentUpload returns the result of HttpPostUtils.connPost.
     */
    private NELivePlayer.OnDataUploadListener mOnDataUploadListener = new NELivePlayer.OnDataUploadListener() {
        @Override
        public boolean onDataUpload(String url, String data) {
            Log.d(TAG, "onDataUpload url:" + url + ", data:" + data);
            sendData(url, data);
            return true;
        }

        @Override
        public boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filePaths) {
            Log.d(TAG, "onDataUpload url:" + url + ", params:" + params + ",filepaths:" + filePaths);
            return new HttpPostUtils(url, params, filePaths).connPost();
        }
    };

    /**
     * Registered through sdkOptions in onCreate and only logs whether hardware decoding is
     * supported.
     */
    private NELivePlayer.OnSupportDecodeListener mOnSupportDecodeListener = new NELivePlayer.OnSupportDecodeListener() {
        @Override
        public void onSupportDecode(boolean isSupport) {
            android.util.Log.d(TAG, "是否支持H265硬件解码 onSupportDecode isSupport:" + isSupport);
        }
    };

    /**
     * 上报播放器数据
     */
    private boolean sendData(String url,String data){
        // Posts data as JSON with a 5-second connect timeout and returns true only for HTTP 200.
        // If any exception is thrown before getResponseCode, responseCode stays 0 and the result
        // is false. The call does blocking network I/O, so it must not run on the main thread.
        boolean result = false;
        int responseCode = 0;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // String.getBytes() with no argument uses the platform default charset, which is UTF-8
            // on Android and matches the declared content type.
            conn.getOutputStream().write(data.getBytes());
            responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                android.util.Log.i(TAG, " sendData finished,data:" + data);
            } else {
                android.util.Log.i(TAG, " sendData, response: " + responseCode);
            }
        } catch (IOException e) {
            android.util.Log.e(TAG, "sendData, recv code is error: " + e.getMessage());
        }catch (Exception e){
            android.util.Log.e(TAG, "sendData, recv code is error2: " + e.getMessage());
        }
        return responseCode == 200;
    }

    /**
     * 从MusicPlayer获取常用接口地址
     */
    private void loadMicBaseCommonUrl(){
       // Reads the three endpoints from MusicPlayer on every call instead of once, so callers
       // always use the current values.
       paraiseUrl  = MusicPlayer.getParaiseUrl(this);
       learnUrl = MusicPlayer.getLearnUrl(this);
        itemListUrl = MusicPlayer.getItemListUrl(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        // Starts the lyric thread first so mLrcHandler can exist before any getLrc call.
        mLrcThread.start();
        aCache = ACache.get(mContext);

        // Registered once per service; releasePlayer and onDestroy unregister it by passing false.
        PhoneCallStateObserver.getInstance().observeLocalPhoneObserver(localPhoneObserver, true);

        L.e("lifecircle", "onCreate");

        sdkOptions = new SDKOptions();
        sdkOptions.supportDecodeListener = mOnSupportDecodeListener;
        sdkOptions.privateConfig = new NEPlayerConfig();
        // The SDK has to be initialised here before initPlayer calls PlayerManager.buildVodPlayer.
        PlayerManager.init(this, sdkOptions);

        mNotificationManager = (NotificationManager) getSystemService(
                NOTIFICATION_SERVICE);

        // Commands handled by mIntentReceiver. The custom updatewindow toggle action only
        // refreshes the notification.
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(TOGGLEPAUSE_ACTION);
        commandFilter.addAction(PAUSE_ACTION);
        commandFilter.addAction(STOP_ACTION);
        commandFilter.addAction(NEXT_ACTION);
        commandFilter.addAction(Intent.ACTION_SCREEN_OFF);
        commandFilter.addAction("com.ixtavex.ycxf.mp3.updatewindow.toogle");
        registerReceiver(mIntentReceiver, commandFilter);

        // Audio focus is requested once for the service's life with permanent gain on the music
        // stream. afChangeListener then turns focus changes into broadcasts, and onDestroy
        // abandons focus.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for playback
        audioFocusRequestResult = audioManager.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                // Request permanent focus.
                AudioManager.AUDIOFOCUS_GAIN);

        // Only wifi state changes are registered, so networkReceiver reacts when wifi is turned
        // off.
        IntentFilter netFilter =  new IntentFilter();
        netFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        registerReceiver(networkReceiver,netFilter);

    }

    /**
     * 网络变化广播接收者
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts to wifi being turned off. Example: the stored tip is empty (treated as
            // don't-know) and a player exists. Playback is paused if it is playing, and
            // NetworkDialogActivity opens even if it was already paused. If the stored tip is
            // can_mobile, nothing happens.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                L.d("networkReceiver","state="+ NetworkUtil.getNetWorkState(mContext));
            }  else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
                int state = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
                //判断当前正在播放音频是否处于来自可播放状态“始终允许”
                L.d("networkReceiver","state="+ state);
                switch (state) {
                    case WifiManager.WIFI_STATE_DISABLING://正在关闭wifi
                        // An empty or missing cache value is replaced by the don't-know value so
                        // that the equals check below never sees null.
                        String tips = TextUtils.isEmpty(aCache.getAsString(NETWORK_TIPS)) ? NETWORK_DONTKNOW_CAN_MOBILE : aCache.getAsString(NETWORK_TIPS);
                        if (!tips.equals(NETWORK_CAN_MOBILE)) {
                            if (player != null) {
                                if (player.isPlaying()) {
                                    L.d(TAG_PAUSE, "网络为移动数据，自动暂停");
                                    try {
                                        // Goes through stub.pause so the position is cached, the
                                        // timers stop and the notification updates, not just the
                                        // player.
                                        stub.pause();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Intent i = new Intent(mContext, NetworkDialogActivity.class);
                                // An activity started from a service context needs
                                // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(i);
                            }
                        }
                    // The disabling case falls through into default, which only breaks.
                    default:
                        break;
                }
            }
        }
    };

    AudioManager audioManager;
    int audioFocusRequestResult;
    /**
     * Records that a transient focus loss paused playback, so that only that pause is undone when
     * focus comes back.
     */
    boolean lossTransient = false;
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // A transient loss while playing pauses through a TOGGLEPAUSE broadcast and sets
            // lossTransient. A later gain toggles again to resume only if that flag is set. A
            // permanent loss sends STOP_ACTION, which releases the player and uploads progress,
            // and then gives up focus so no more callbacks arrive. Other changes, such as a
            // duckable transient loss, are ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                L.d("OnAudioFocusChangeListener","AUDIOFOCUS_LOSS_TRANSIENT");
                if(MusicPlayer.playerIsExist() && MusicPlayer.isPlaying()) {
                    lossTransient = true;
                    sendBroadcast(new Intent(MediaService.TOGGLEPAUSE_ACTION));
                }
            } else if ( focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // Gain能继续播放
                L.d("OnAudioFocusChangeListener","AUDIOFOCUS_GAIN");
                if(MusicPlayer.playerIsExist() && lossTransient) {
                    sendBroadcast(new Intent(MediaService.TOGGLEPAUSE_ACTION));
                    lossTransient = false;
                }
            } else if ( focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                //Loss表示你将失去焦点，停止播放并放弃焦点
                L.d("OnAudioFocusChangeListener","AUDIOFOCUS_LOSS");
                sendBroadcast(new Intent(MediaService.STOP_ACTION));
                audioManager.abandonAudioFocus(afChangeListener);
            }
        }
    };


    @Override
    public void onDestroy() {
        // The receivers must already have been registered in onCreate, since unregistering an
        // unknown receiver throws. releasePlayer does nothing when no player exists.
        super.onDestroy();

        L.d("lifecircle", "ondestroy");
        unregisterReceiver(mIntentReceiver);
        unregisterReceiver(networkReceiver);
        audioManager.abandonAudioFocus(afChangeListener);
        //释放播放器、来电监听、学习计时和歌词线程
        try {
            stub.releasePlayer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        PhoneCallStateObserver.getInstance().observeLocalPhoneObserver(localPhoneObserver, false);
        // Drops every pending countdown and points tick so no handler message runs against a
        // destroyed service.
        studyTimeHandler.removeCallbacksAndMessages(null);
        // Quitting the lyric looper discards any queued RequestLrc that has not started.
        mLrcHandler.getLooper().quit();

    }


    /**
     * 初始化播放策略
     */
    private void initPlayer(String items) {
        // The argument is the first media URL and is passed straight to buildVodPlayer. The player
        // uses software decoding and anti-jitter buffering. It is not started here, so stub.play
        // calls start after setting the index and study time. The observer registered here is
        // removed again in releasePlayer.
        VideoOptions options = new VideoOptions();
        options.hardwareDecode = false;
        options.bufferStrategy = VideoBufferStrategy.ANTI_JITTER;

        player = PlayerManager.buildVodPlayer(mContext, items, options);
        player.registerPlayerObserver(playerObserver, true);
        mContext.sendBroadcast(new Intent("com.ixtavex.ycxf.mp3.showwindow"));
    }


    private VodPlayerObserver playerObserver = new VodPlayerObserver() {

        @Override
        public void onSeekCompleted() {
            LogUtil.i(TAG3, "onSeekCompleted");
            sendBroadcast(new Intent(PLAYER_SEEK_COMPLETED));
        }

        // Hands over to autoNext, which uploads the record, submits points and reloads the list
        // asynchronously. Both timers are then removed so the finished item stops counting until
        // the next item renders audio or is started.
        @Override
        public void onCompletion() {
            L.d(TAG3, "onCompletion");
            sendBroadcast(new Intent(PLAYER_COMPLETION));
            try {
                stub.autoNext();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            studyTimeHandler.removeMessages(SHOW_STUDY_TIME);
            studyTimeHandler.removeMessages(ADD_STUDY_TIME);
            sendBroadcast(new Intent("com.ixtavex.ycxf.mp3.window.play.complete"));
        }

        @Override
        public void onAudioVideoUnsync() {
            L.d(TAG3, "onAudioVideoUnsync");
        }

        @Override
        public void onNetStateBad() {
            //网络状态差 通知一下
            L.d(TAG3, "onNetStateBad");
            sendBroadcast(new Intent(PLAYER_NETSTATE_BAD));
        }

        @Override
        public void onDecryption(int status) {
            L.d(TAG3, "onDecryption");
        }

        // Marks the service paused and not prepared while the source loads, so clients show a
        // paused state during preparation.
        @Override
        public void onPreparing() {
            L.d(TAG3, "onPreparing");
            isPause =true;
            isPrepared = false;
            L.d(TAG_PAUSE,"set Pause="+ isPause);
            sendBroadcast(new Intent(PLAYER_PREPARING));
        }

        @Override
        public void onPrepared(MediaInfo mediaInfo) {
            L.d(TAG3, "onPrepared");
            isPrepared = true;
            isPause = false;
            L.d(TAG_PAUSE,"set Pause="+ isPause);
            //需要从上次进度继续播放时跳转到上次位置
            if(MusicPlayer.isFromLastDuration()){
                MusicPlayer.seekToLastDuration();
            }
            //此时就说明可以开始播放了 此时记录当前音频
            aCache.put(MP3_PLAYING, ""+playingMp3.getItemId());
            L.d(TAG3,"save playing item cache");
            sendBroadcast(new Intent(PLAYER_PREPARED));
            Intent intent = new Intent("com.ixtavex.ycxf.mp3.updatewindow");
            intent.putExtra("com.ixtavex.ycxf.mp3.window.avatar",
                    MusicPlayer.getTopicThemeImgUrl(mContext));
            sendBroadcast(intent);

        }

        @Override
        public void onError(int errorcode, int what) {
            L.d(TAG3, "onError");
            sendBroadcast(new Intent(PLAYER_ERROR));
            //播放器异常 需要暂停掉积分增长的
            studyTimeHandler.removeMessages(ADD_STUDY_TIME);
        }

        @Override
        public void onVideoDecoderOpen(int what) {

        }

        @Override
        public void onFirstVideoRendered() {
            L.d(TAG3, "onFirstVideoRendered");
        }

        // updateNotification moves the service to the foreground because the player is now
        // playing. The countdown restarts unless this item is finished. The hasMessages check
        // keeps a single points loop if one is already queued.
        @Override
        public void onFirstAudioRendered() {
            L.d(TAG3, "onFirstAudioRendered");

            updateNotification();
            sendBroadcast(new Intent(PLAYER_FIRSTAUDIO_RENDERED));
            //开始学习倒计时 每秒计一次
            if(!studyFinish) {
                L.d(TAG2, "发送学习倒计时");
                studyTimeHandler.sendEmptyMessageDelayed(SHOW_STUDY_TIME, 1000);
            }
            L.e(TAG_EARN,"now addStudyTime is "+addStudyTime);
            if(!studyTimeHandler.hasMessages(ADD_STUDY_TIME))
            studyTimeHandler.sendEmptyMessageDelayed(ADD_STUDY_TIME,1000);
                L.d(TAG2,"onFirstAudioRendered");
        }

        // Both loops are removed while buffering so stalled time is not counted; onBufferingEnd
        // schedules them again.
        @Override
        public void onBufferingStart() {
            L.d(TAG3, "onBufferingStart");
            //缓冲时倒计时暂停 同时停止积分任务
            if(!studyFinish) {
                L.d(TAG2, "发送学习倒计时");
                studyTimeHandler.removeMessages(SHOW_STUDY_TIME);
            }
            studyTimeHandler.removeMessages(ADD_STUDY_TIME);
            sendBroadcast(new Intent(PLAYER_BUFFERING_START));
        }

        @Override
        public void onBufferingEnd() {
            L.d(TAG3, "onBufferingEnd");
            if(!studyFinish)
            studyTimeHandler.sendEmptyMessageDelayed(SHOW_STUDY_TIME,1000);
            studyTimeHandler.sendEmptyMessageDelayed(ADD_STUDY_TIME,1000);
            sendBroadcast(new Intent(PLAYER_BUFFERING_END));
        }

        @Override
        public void onBuffering(int percent) {
            // Clients read the progress from the "percent" int extra.
            Intent intent =new Intent(PLAYER_BUFFERING);
            intent.putExtra("percent",percent);
            sendBroadcast(intent);
            LogUtil.d(TAG, "缓冲中..." + percent + "%");
        }

        @Override
        public void onHttpResponseInfo(int i, String header) {
            android.util.Log.i(TAG, "onHttpResponseInfo,code:" + i + " header:" + header);
        }

        @Override
        public void onStateChanged(StateInfo stateInfo) {

        }

        @Override
        public void onCurrentPlayProgress(long position, long bufferPosition, float bufferPercentage, long bufferSize) {
        }
    };


    /**
     * 获取当前播放的音频需要播放的时长
     */
    public int getNowMp3NeedStudyTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        studyStartTime = formatter.format(new Date());
        studyTimeHandler.removeMessages(SHOW_STUDY_TIME);
        studyFinish = false;
        studyTime =0;
        Mp3Item item = mp3ItemList.get(nowIndex);
        return item.getItemSecond() - item.getLearnHour();
    }


    /**
     * 这里是 aidl实现内容
     */
    PlayerAidlInterface.Stub stub = new PlayerAidlInterface.Stub() {

        /**
         *  播放器是否存在
         */
        @Override
        public boolean playerIsExist() throws RemoteException {
            // Clients check this before calls such as isPlaying, stop, pause, start and seekTo,
            // which use player without a null check.
            return player != null;
        }


        /**
         * 顾名思义 播放
         *
         * */
        @Override
        public void play(String url, int index) throws RemoteException {

            // An empty URL is rejected with PLAYER_MP3_URL_ERROR. On the first call the player is
            // built from url and started, and playFromLastDuration is set so onPrepared seeks to
            // the cached position. On later calls url is only logged; the switch uses the item's
            // own URL through switchResourceByIndex. Example: play(u, 2) while item 2 is already
            // playing only reloads the lyrics.
            if (TextUtils.isEmpty(url)) {
                L.d(TAG3, "prepared mp3 url is empty");
                sendBroadcast(new Intent(PLAYER_MP3_URL_ERROR));
                return;
            }
            if (player == null) {
                //播放器不存在时先初始化
                L.d(TAG3, "player is null should init");
                initPlayer(url);
                nowIndex = index;
                // Set before player.start so onPrepared, which reads playingMp3, finds the new
                // item.
                playingMp3 = mp3ItemList.get(nowIndex);
                //计算当前音频需要学习的时长
                needStudyTime = getNowMp3NeedStudyTime();
                player.start();
                playFromLastDuration = true;
            } else {
                Mp3Item playingItem = playingMp3;
                // This checks the URL of the item playing now, not the requested one; a current
                // item without a URL blocks every later switch through play.
                if (TextUtils.isEmpty(playingItem.getItemMp3UrlV2())) {
                    L.d(TAG3, "now mp3 url is empty");
                    sendBroadcast(new Intent(PLAYER_MP3_URL_ERROR));
                    return;
                }

                String nowPlayingMp3Url = playingItem.getItemMp3UrlV2();
                L.d(TAG3, "playing url is " + nowPlayingMp3Url + " prepared Url is " + url + "\n playing index is " + nowIndex + "  prepared index is " + index);
                Mp3Item preparedItem = mp3ItemList.get(index);


                if (!playingItem.getItemId().equals(preparedItem.getItemId())) {
                    L.d(TAG3, "switch mp3 resource");
                    //切换到不同的音频 先提交之前播放的学习记录和积分 并缓存进度 再切换
                    uploadStudyRecord();
                    submitPoint();
                    saveNowMp3Duration();
                    playFromLastDuration = true;

                    // Set before getNowMp3NeedStudyTime because that method reads
                    // mp3ItemList[nowIndex].
                    nowIndex = index;
                    //计算当前音频需要学习的时长
                    needStudyTime = getNowMp3NeedStudyTime();
                    switchResourceByIndex(nowIndex);

                } else {
                    L.d(TAG3, "not switch mp3 resource");
                }


            }
            // Runs for same-item calls too, so lyrics are fetched again even when playback does
            // not change.
            getLrc();

            L.d(TAG, "" + url);
        }

        // Saves the position, uploads and submits for the current item, then reloads the list and
        // steps back on the fresh list. Example with 5 items: index 0 wraps to 4 and index 3
        // becomes 2. If the reload fails, only REFRESH_FAILED is broadcast and the current item
        // keeps playing. playFromLastDuration is cleared, so onPrepared does not seek.
        @Override
        public void prev() throws RemoteException {
            //中断之前  保存当前进度
            saveNowMp3Duration();
            L.d("study", "upload-prev");
            //上传学习记录 提交积分
            uploadStudyRecord();
            submitPoint();
            //刷新成功之后开始播放
            playFromLastDuration = false;
            loadMp3PlayList(new CommonRefreshPlayListListenner() {
                @Override
                public void loadSuccess() {
                    if (nowIndex == 0) {
                        nowIndex = mp3ItemList.size() - 1;

                    } else {
                        nowIndex = nowIndex - 1;
                    }
                    try {
                        //计算当前音频需要学习的时长
                        needStudyTime = getNowMp3NeedStudyTime();
                        switchResourceByIndex(nowIndex);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    getLrc();

                    sendBroadcast(new Intent(PLAYER_LIST_REFRESH_SUCCESS));
                }
            });
        }

        /**
         * 下一首
         */
        @Override
        public void next() throws RemoteException {
            //中断之前 保存当前进度 使用户下次可以继续听
            //手动切换下一首需要置为false

           uploadStudyRecord();
            submitPoint();
            L.d("study", "upload-next");

            saveNowMp3Duration();
            playFromLastDuration = false;
            loadMp3PlayList(new CommonRefreshPlayListListenner() {
                @Override
                public void loadSuccess() {
                    L.d(TAG3, "nextloadSuccess now index is " + nowIndex);
                    if (nowIndex == (mp3ItemList.size()) - 1) {
                        nowIndex = 0;
                    } else {
                        nowIndex = nowIndex + 1;
                    }
                    L.d(TAG3, "nextloadSuccess next index is " + nowIndex);
                    try {
                        //计算当前音频需要学习的时长
                        needStudyTime = getNowMp3NeedStudyTime();
                        switchResourceByIndex(nowIndex);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    getLrc();

                    sendBroadcast(new Intent(PLAYER_LIST_REFRESH_SUCCESS));
                }
            });
        }

        @Override
        public void autoNext() throws RemoteException {
            playFromLastDuration = false;
            //音频播放完成自动切换下一首 提交学习记录和积分
            uploadStudyRecord();
            submitPoint();
            L.d("study", "upload-autoNext");

            loadMp3PlayList(new CommonRefreshPlayListListenner() {
                @Override
                public void loadSuccess() {
                    if (nowIndex == (mp3ItemList.size()) - 1) {
                        nowIndex = 0;
                    } else {
                        nowIndex = nowIndex + 1;
                    }
                    try {
                        //计算当前音频需要学习的时长
                        needStudyTime = getNowMp3NeedStudyTime();
                        switchResourceByIndex(nowIndex);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    getLrc();

                    sendBroadcast(new Intent(PLAYER_LIST_REFRESH_SUCCESS));
                }
            });
        }

        /**
         * 获取当前播放的下标
         */
        @Override
        public int getNowIndex() throws RemoteException {
            // Index into mp3ItemList, which loadMp3PlayList replaces as a whole.
            return nowIndex;
        }


        /**
         * 设置当前的index
         */
        @Override
        public void setNowIndex(int index) throws RemoteException {
            // Only moves the index. Nothing is switched and the study time is not recomputed, so
            // the next prev or next steps from this value.
            nowIndex = index;
        }


        /**
         * 判断当前播放器是否处于播放状态
         */
        @Override
        public boolean isPlaying() throws RemoteException {
            // Precondition: a player must exist (see playerIsExist), because player is used
            // directly.
            return player.isPlaying();
        }


        /**
         * 判断当前播放器是否处于暂停状态
         */
        @Override
        public boolean isPause() throws RemoteException {
            return isPause;
        }


        //判断当前视频是否处于准备就绪可以播放的状态
        @Override
        public boolean isPrepared() throws RemoteException {
            return isPrepared;
        }

        //刷新播放列表
        @Override
        public void refreshPlayList() throws RemoteException {

        }

        /**
         * 停止
         */
        @Override
        public void stop() throws RemoteException {
            // Only stops the player. Caching, record upload, points and notification removal
            // happen in the STOP_ACTION branch of mIntentReceiver.
            player.stop();
        }

        /**
         * 释放当前播放器
         */
        public void releasePlayer() throws RemoteException {

            // The null check lets repeated calls from STOP_ACTION and onDestroy do nothing after
            // the first.
            if(player==null)return;
            player.registerPlayerObserver(playerObserver, false);
            PhoneCallStateObserver.getInstance().observeLocalPhoneObserver(localPhoneObserver, false);

            player.setupRenderView(null, VideoScaleMode.NONE);
            player.stop();
            cancelNotification();
            // After this, playerIsExist returns false and the next play builds a new player
            // through initPlayer.
            player = null;
            //通知上层隐藏悬浮窗
            sendBroadcast(new Intent("com.ixtavex.ycxf.mp3.hidewindow"));

            L.d(TAG3, "releasePlayer success");
        }


        /**
         * 暂停播放
         */
        @Override
        public void pause() throws RemoteException {
            // Clearing playFromLastDuration means the next prepare will not seek to the cached
            // position. The pause position is cached as JSON {itemId, duration} under
            // MP3_LAST_PLAYED plus the topic id. Both loops stop, and updateNotification drops out
            // of the foreground because the player is no longer playing.
            playFromLastDuration =false;
            player.pause();
            isPause = true;
            L.d(TAG_PAUSE,"set Pause="+ isPause);
            //记录暂停时的播放进度
            Mp3Item item = playingMp3;
            JSONObject jsonObject = new JSONObject();
            try {
                if(item != null)
                jsonObject.put("itemId",item.getItemId());
                jsonObject.put("duration",""+player.getCurrentPosition());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            aCache.put(MP3_LAST_PLAYED+item.getTopicId(),jsonObject);
            //切换为暂停之后需要 停止学习倒计时
            studyTimeHandler.removeMessages(SHOW_STUDY_TIME);
            studyTimeHandler.removeMessages(ADD_STUDY_TIME);

            updateNotification();
            sendBroadcast(new Intent(PAUSE_ACTION));
            sendBroadcast(new Intent(PAUSE_ACTION_TO_FLOATWINDOW));

        }

        /**
         * 开始或者恢复播放
         */
        @Override
        public void start() throws RemoteException {
            // Both loops restart after one second. If the item's countdown already ended, the
            // first tick finds needStudyTime at 0; uploadStudyRecord returns at once because
            // studyFinish is set, and the loop stops again.
            player.start();
            isPause = false;
            L.d(TAG_PAUSE,"set Pause="+ isPause);
            //开始或者回复播放需要开倒计时
            studyTimeHandler.sendEmptyMessageDelayed(SHOW_STUDY_TIME,1000);
            studyTimeHandler.sendEmptyMessageDelayed(ADD_STUDY_TIME,1000);
            updateNotification();
        }


        /**
         * 切换播放资源
         */
        @Override
        public void switchResourceByIndex(int index) throws RemoteException {
            // Callers must set nowIndex and needStudyTime first; this method changes neither of
            // them, nor isPause. An empty URL leaves playingMp3 and the player unchanged and
            // broadcasts PLAYER_MP3_URL_ERROR. Otherwise playingMp3 is replaced before the URL
            // switch so onPrepared sees the new item, and start must be called explicitly after
            // switchContentUrl.
            Mp3Item switchItem = mp3ItemList.get(index);
            String prepareUrl = switchItem.getItemMp3UrlV2();
            L.d(TAG3, "switchResourceByIndex now url is " + prepareUrl + " and now index is " + index);
            //地址为空的时候就不允许播放了
            if (TextUtils.isEmpty(prepareUrl)) {
                L.d(TAG3, "prepared mp3 url is empty");
                sendBroadcast(new Intent(PLAYER_MP3_URL_ERROR));
                return;
            }
            //替换掉当前正在播放音频的信息
            playingMp3 = mp3ItemList.get(index);
            player.switchContentUrl(prepareUrl);
            //切换资源之后需要手动开始播放
            player.start();
            L.d(TAG_PAUSE,"set Pause="+ isPause);

        }


        /**
         * 获取所有的播放列表
         */
        @Override
        public String getPlayListContent() throws RemoteException {
            // Serialises the current list with fastjson and returns an empty string if
            // serialisation throws.
            String result = "";
            try {
                result = JSON.toJSONString(mp3ItemList);
                L.d("getPlayListContent", result);
            } catch (Exception e) {
                e.printStackTrace();
                L.d("getPlayListContent", "error - " + e.getMessage());
            }
            return result;
        }

        //先进行网络刷新播放列表
        @Override
        public void loadPlayList() throws RemoteException {
            // Uses the load listener, so clients see LOAD_START, then LOAD_SUCCESS or LOAD_FAILED.
            // On success mp3ItemList is replaced, but the playing item and index are left alone.
            loadMp3PlayList(new CommonLoadPlayListListenner() {
                @Override
                    public void loadSuccess() {
                        sendBroadcast(new Intent(PLAYER_LIST_LOAD_SUCCESS));
                    }
            });
        }

        @Override
        public int getCurrentPosition() throws RemoteException {
            // Returns 0 with no player. The long-to-int cast is exact only below Integer.MAX_VALUE
            // milliseconds.
            if(player == null) return 0;
            return (int)player.getCurrentPosition();
        }

        @Override
        public int getDuration() throws RemoteException {
            // Returns 10 when no player exists, otherwise the player's duration in milliseconds.
            if(player == null)return 10;
            return (int)player.getDuration();
        }

        /**
         * 按照实际的进度播放
         */
        @Override
        public void seekTo(long msec) throws RemoteException {
            player.seekTo(msec);
        }

        /**
         * 从上次的进度开始播放
         */
        @Override
        public void seekToLastDuration() throws RemoteException {
            //播放从上一次记录开始
            String duration = aCache.getAsString(LAST_PLAY_DURATION+playingMp3.getItemId());
            L.d(TAG3,"获取即将播放的mp3上次播放的记录");
            // A missing or empty cache entry gives 0 and an unparsable one is caught and also
            // gives 0, so the seek goes to the start. Example: a stored "45000" seeks to 45000 ms.
            long msc = 0;
            try{
                if(!TextUtils.isEmpty(duration)){
                    msc = Long.parseLong(duration);
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
                L.d(TAG3,"获取即将播放的mp3上次播放的记录异常-" + e.getMessage());
            }
            player.seekTo(msc);
        }

        @Override
        public boolean isFromLastDuration() throws RemoteException {
            // True after the first play and after a switch inside play; false after prev, next,
            // autoNext or pause.
            return playFromLastDuration;
        }

        @Override
        public int getNeedStudyTime() throws RemoteException {
            return needStudyTime;
        }

        /**
         * 返回当前歌词信息
         */
        @Override
        public String getNowLrcContent() throws RemoteException{
            // Empty while a lyric download is running and when the item has no text or the
            // download failed.
            return nowLrcContent;
        }

        @Override
        public String getPlayingMp3JsonStr() throws RemoteException {
            String result = "";
            try {
                result = JSON.toJSONString(playingMp3);
                L.d(TAG3, "playing mp3 json string is " + result);
            }catch (Exception e){
               e.printStackTrace();
            }
            return result;
        }

        @Override
        public void setPlayingMp3Praise(int isPraise) throws RemoteException {
            // playingMp3 is the same object that mp3ItemList.get returned, so the change also
            // appears in getPlayListContent until the list is reloaded.
            playingMp3.setMyIsPraise(isPraise);
        }


    };

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Every client binds to the same stub instance and therefore shares one player and one set
        // of counters.
        L.d(TAG,"onBind");
        return stub;
    }

    private void saveNowMp3Duration() {
        //记录当前音频播放的位置
        L.d(TAG3, "saveNowMp3Duration");
        // Only saves when the position is below the duration, so a finished item or one with
        // unknown duration 0 keeps its previous entry. Example: position 30000 and duration 600000
        // store "30000" under LAST_PLAY_DURATION plus the item id.
        if (player != null && player.getCurrentPosition() < player.getDuration()) {
            aCache.put(LAST_PLAY_DURATION+playingMp3.getItemId(),player.getCurrentPosition()+"");
        }
    }


    public void loadMp3PlayList(final LoadPlayListCallback callback) {

        // loadStart runs synchronously before the request. Afterwards each branch of the response
        // handler calls exactly one of loadFailed or loadSuccess.
        callback.loadStart();

        Map<String, String> headMap = new HashMap<String, String>();
        // Form content type with the same auth and version headers that uploadStudyRecord sends as
        // JSON.
        headMap.put("Content-Type", "application/x-www-form-urlencoded");
        headMap.put("access_token", "ylxf_api_v1.0");
        headMap.put("Authorization", MusicPlayer.getUserToken(mContext));
        headMap.put("App_version", SystemUtil.getVersionName(mContext));

        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("topicId", MusicPlayer.getTopicId(mContext));
        paraMap.put("userId", MusicPlayer.getUserId(mContext));
        paraMap.put("orderType", MusicPlayer.getOrderType(mContext));
        paraMap.put("pageIndex", ""+MusicPlayer.getPageIndex(mContext));
        paraMap.put("pageSize", ""+MusicPlayer.getPageSize(mContext));

        // Refreshes itemListUrl just before it is used.
        loadMicBaseCommonUrl();
        L.d("base_url", itemListUrl);

        HttpClient.getJson(itemListUrl, paraMap, headMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(int code, Headers headers, String content) {
                super.onSuccess(code, headers, content);
                L.d("listContent", "res===" + content);
                // Success needs HTTP 200, a StateCode of 200 and a non-empty Data array. Only then
                // is mp3ItemList replaced as a whole; an empty array or any error keeps the old
                // list and reports failure.
                if (code == 200) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(content);
                    int stateCode = jsonObject.getInteger("StateCode");
                    if (stateCode == 200) {
                        String jsonArrayStr = jsonObject.getJSONArray("Data").toJSONString();
                        // fastjson maps each element of Data onto an Mp3Item.
                        List<Mp3Item> list = JSONArray.parseArray(jsonArrayStr, Mp3Item.class);
                        if (list.size() == 0) {
                            L.d(TAG2, "播放列表为空");
                            callback.loadFailed();
                        } else {
                            L.d(TAG2, "播放列表获取成功");
                            mp3ItemList = list;
                            callback.loadSuccess();
                        }
                    } else {
                        L.d(TAG2, "网络请求错误");
                        callback.loadFailed();
                    }
                } else {
                    L.d(TAG2, "网络请求错误");
                    callback.loadFailed();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                L.d(TAG2, "网络请求错误");
                callback.loadFailed();
            }

        });
    }


    /**
     * Path appended to the base URL from MusicPlayer.getPsnsapiurl.
     */
    public static String EARN_INTEGRAL = "/ylxf/v1/get/avant/garde/party/member/earn/integral?format=json";
    /**
     * 提交学习积分
     */
    private void submitPoint(){

        L.e(TAG_EARN+"-submit","submitPoint "+addStudyTime);

        // Points are only submitted once at least 120 counted seconds have built up. Seconds below
        // that carry over to the next item. Example: 90 s on one item plus 40 s on the next gives
        // 130 at the next switch, which triggers a submit.
        if(addStudyTime < 120)return;

        String url = MusicPlayer.getPsnsapiurl(mContext)+EARN_INTEGRAL;
        Map<String,String> head = new HashMap<>();
        Map<String,String> param = new HashMap<>();
        param.put("Token",MusicPlayer.getUserToken(mContext));
        // SignInTime is sent empty and the header map is empty; only the token and task code
        // identify the request.
        param.put("SignInTime","");
        param.put("TaskCode","task_018");

        HttpClient.postJson(url, param, head, new HttpResponseHandler() {
            @Override
            public void onSuccess(int code, Headers headers, String content) {
                super.onSuccess(code, headers, content);
                L.e(TAG_EARN+"-submit",content);
                if (code == 200) {
                    com.alibaba.fastjson.JSONObject res = JSON.parseObject(content);
                    if (res.getInteger("StateCode") == 200) {
                        // The counter is cleared only when the server accepts the points. After a
                        // failure it stays and is submitted again on the next switch or stop.
                        addStudyTime =0;
                        L.d(TAG_EARN+"-submit","提交积分成功");
                    } else {
                        L.d(TAG_EARN + "-submit", "提交积分异常");
                    }
                } else {
                    L.d(TAG_EARN+"-submit","提交积分异常");

                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                L.d(TAG_EARN+"-submit","提交积分异常");
            }

        });
    }

    /**
     * 提交学习记录
     */
    private void uploadStudyRecord() {

        // Posts the seconds studied on the current item once per item. It is skipped after the
        // countdown finished, since the zero branch has already uploaded. It needs a non-null
        // playingMp3.
        if(studyFinish)return;

        // Stops the countdown so studyTime stays at the value being reported.
        studyTimeHandler.removeMessages(SHOW_STUDY_TIME);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        studyEndTime = formatter.format(new Date());

        Mp3Item item = playingMp3;
        L.d("study", "上传学习记录");
        L.d("study", "startTime=" + studyStartTime);
        L.d("study", "endTime=" + studyEndTime);
        L.d("study", "learnTime=" + studyTime);
        L.d("study", "nowMp3=" + item.getItemId());
        L.d("study", "userName=" + MusicPlayer.getUserName(mContext));

        Map<String, String> headMap = new HashMap<String, String>();
        headMap.put("Content-Type","application/json; charset=utf-8");
        headMap.put("access_token", "ylxf_api_v1.0");
        headMap.put("Authorization", MusicPlayer.getUserToken(mContext));
        headMap.put("App_version", SystemUtil.getVersionName(mContext));
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("TopicId", item.getTopicId());
        paraMap.put("ItemId", item.getItemId());

        paraMap.put("TopicTitle", MusicPlayer.getTopicTitle(mContext));
        paraMap.put("ItemTitle", item.getItemTitle());
        paraMap.put("StartTime", studyStartTime);
        paraMap.put("EndTime", studyEndTime);
        // LearnHour is the seconds counted in this session, and ItemHour is the item's total
        // length in seconds.
        paraMap.put("LearnHour", ""+studyTime);
        paraMap.put("ItemHour", "" +item.getItemSecond());
        paraMap.put("LearnCredit", ""+item.getItemCredit());
        paraMap.put("UserId", MusicPlayer.getUserId(mContext));
        paraMap.put("UserName", MusicPlayer.getUserName(mContext));
        paraMap.put("UserPhoto", MusicPlayer.getUserPhoto(mContext));

        // Refreshes learnUrl from MusicPlayer just before posting.
        loadMicBaseCommonUrl();

        HttpClient.postJson(learnUrl, paraMap, headMap, new HttpResponseHandler() {
            @Override
            public void onSuccess(int code, Headers headers, String content) {
                super.onSuccess(code, headers, content);
                L.d("study", content);
                if (code == 200) {
                    com.alibaba.fastjson.JSONObject res = JSON.parseObject(content);
                    if (res.getInteger("StateCode") == 200) {
                        L.d(TAG2, "上传学习记录成功");
                    } else {
                        L.d(TAG2, "上传学习记录异常");
                    }
                } else {
                    L.d(TAG2, "上传学习记录异常");

                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                L.d(TAG2, "上传学习记录异常");
            }

        });
    }

    private void getLrc() {
        // Cancels the previous task in both states: removeCallbacks takes it off the queue if it
        // has not started, and the stop flag keeps a running one from downloading if it has not
        // yet reached the check.
        if (mRequestLrc != null) {
            mRequestLrc.stop();
            mLrcHandler.removeCallbacks(mRequestLrc);
        }
        // The item comes from MusicPlayer.getPlayingMp3, not from the playingMp3 field; no task is
        // queued when it returns null.
        Mp3Item info = MusicPlayer.getPlayingMp3();
        if (info != null) {
            sendBroadcast(new Intent(LRC_DOWNLOAD_START));
            mRequestLrc = new RequestLrc(info);
            // Posting onto the lyric looper keeps the blocking download off the calling thread.
            mLrcHandler.postDelayed(mRequestLrc, 10);
        }
    }

    /**
     * 歌词控制
     */
    class RequestLrc implements Runnable {
        /**
         * One-shot lyric download for a single item; getLrc replaces it for each new item.
         */
        private Mp3Item musicInfo;
        private boolean stop;

        RequestLrc(Mp3Item musicInfo) {
            this.musicInfo = musicInfo;
        }

        public void stop() {
            stop = true;
        }

        @Override
        public void run() {
            String url = null;
            //先清空上一首的歌词 没有歌词或下载失败时不再返回上一首的
            nowLrcContent = "";
            if (musicInfo != null && musicInfo.getItemMp3TextUrl() != null) {
                url = musicInfo.getItemMp3TextUrl();
                if (TextUtils.isEmpty(url)) {
                    sendBroadcast(new Intent(LRC_DOWNLOADED));
                    return;
                }
            }
            try {
                if (!stop) {
                    String result = HttpClient.getResposeString(url);
                    // A null or empty response leaves the content empty and sends no
                    // LRC_DOWNLOADED broadcast.
                    if (result != null && !result.isEmpty()) {
                        nowLrcContent = result;
                        sendBroadcast(new Intent(LRC_DOWNLOADED));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                //下载失败也通知 避免一直等待歌词
                sendBroadcast(new Intent(LRC_DOWNLOADED));
            }
        }
    }

    /**
     * 通知栏及外部的播放控制广播
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The toggle goes through MusicPlayer.playOrPause, after which the float window is
            // told to refresh its button.
            if(action.equals(TOGGLEPAUSE_ACTION)){
                MusicPlayer.playOrPause();
                sendBroadcast(new Intent(MediaService.PAUSE_ACTION_TO_FLOATWINDOW));
            } else if (action.equals(NEXT_ACTION)) {
                MusicPlayer.next();
            } else if (action.equals(STOP_ACTION)) {
                ACache aCache = ACache.get(context);
                // The mobile-data tip is reset before the player check, so it is cleared even when
                // nothing is playing.
                aCache.put(NETWORK_TIPS, NETWORK_DONTKNOW_CAN_MOBILE);
                // With no player there is nothing to save or release.
                if(player == null)return;
                Mp3Item item = playingMp3;
                if (item == null) {
                } else {
                    //存到对应当前topicId 下  播放到的记录
                    saveNowMp3Duration();
                    // Clears the topic-scoped playing marker and caches {itemId, duration} under
                    // MP3_LAST_PLAYED plus the topic id. This must happen before releasePlayer,
                    // which sets player to null.
                    aCache.put(MP3_PLAYING+item.getTopicId(),"");
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("itemId", item.getItemId());
                        jsonObject.put("duration", "" + player.getCurrentPosition());
                        aCache.put(MP3_LAST_PLAYED + item.getTopicId(), jsonObject);
                        //记录学习进度
                        saveNowMp3Duration();
                    } catch (JSONException e) {
                        L.d(TAG3,"stopError:"+e.getMessage());
                        e.printStackTrace();
                    }

                }
                try {
                    // Release nulls player and cancels the notification; playingMp3 is kept, so
                    // the upload and points submit below can still read the item.
                    stub.releasePlayer();

                } catch (RemoteException e) {
                    e.printStackTrace();
                    L.d(TAG3,"stopError:"+e.getMessage());
                }
                //释放播放器之后 上报学习记录 然后提交积分
                uploadStudyRecord();
                // The points loop is stopped before submitPoint reads the counter, so no tick is
                // added after the submit.
                studyTimeHandler.removeMessages(ADD_STUDY_TIME);
                submitPoint();
            } else if (action.equals("com.ixtavex.ycxf.mp3.updatewindow.toogle")){
                // Rebuilds the notification with the current pause state and title.
                updateNotification();
            }
        }
    };

    /**
     * 更新通知栏
     */
    private void updateNotification() {
        // The mode depends only on player.isPlaying. Example, playing to paused on API 21 or
        // later: stopForeground(false) keeps the notification, then notify reposts it under the
        // same id. Below API 21 stopForeground(true) removes it first and notify shows it again. A
        // new notification is built on every call.
        if (player == null) {
            return;
        }

        int newNotifyMode;
        if (player.isPlaying()) {
            newNotifyMode = NOTIFY_MODE_FOREGROUND;
        } else {
            newNotifyMode = NOTIFY_MODE_BACKGROUND;
        }

        if (mNotifyMode != newNotifyMode) {
            if (mNotifyMode == NOTIFY_MODE_FOREGROUND) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//大于等于5.0
                    stopForeground(newNotifyMode == NOTIFY_MODE_NONE);//退出前台服务 是否同时移除通知
                } else {
                    stopForeground(newNotifyMode == NOTIFY_MODE_NONE || newNotifyMode == NOTIFY_MODE_BACKGROUND);
                }
            } else if (newNotifyMode == NOTIFY_MODE_NONE) {
                mNotificationManager.cancel(mNotificationId);
                mNotificationPostTime = 0;
            }
        }

        if (newNotifyMode == NOTIFY_MODE_FOREGROUND) {
            startForeground(mNotificationId, getNotification());
        } else if (newNotifyMode == NOTIFY_MODE_BACKGROUND) {
            mNotificationManager.notify(mNotificationId, getNotification());
        }

        mNotifyMode = newNotifyMode;
    }

    /**
     * Removes the notification fully and resets the post time and mode, so the next
     * updateNotification starts from NONE.
     */
    private void cancelNotification() {
        stopForeground(true);
        mNotificationManager.cancel(mNotificationId);
        mNotificationPostTime = 0;
        mNotifyMode = NOTIFY_MODE_NONE;
    }

    /**
     * Builds fresh RemoteViews on every call. The button icon follows isPause, and the text is the
     * current item's title or a fixed title when no item is playing.
     */
    private Notification getNotification() {
        RemoteViews views = new RemoteViews(getPackageName(),
                R.layout.notification);

        Mp3Item item = MusicPlayer.getPlayingMp3();
        String audioName = item != null ? item.getItemTitle() : "党员随身听";
        views.setTextViewText(R.id.title, "党员随身听");
        views.setTextViewText(R.id.text, audioName);

        Intent startIntent  = new Intent(TOGGLEPAUSE_ACTION);
        startIntent.putExtra("FLAG",1);
        // All three button PendingIntents use request code 0, but their actions differ and actions
        // count in intent matching, so each stays distinct. The FLAG extras do not separate them.
        PendingIntent pendingstart =PendingIntent.getBroadcast(this,0,startIntent,0);
        views.setImageViewResource(R.id.iv_pause, !isPause ? R.drawable.note_btn_pause : R.drawable.note_btn_play);
        views.setOnClickPendingIntent(R.id.iv_pause, pendingstart);

        //下一首
        Intent nextIntent = new Intent(NEXT_ACTION);
        nextIntent.putExtra("FLAG",2);
        PendingIntent pendingnext = PendingIntent.getBroadcast(this,0,nextIntent,0);
        views.setOnClickPendingIntent(R.id.iv_next, pendingnext);

        Intent stopIntent = new Intent(STOP_ACTION);
        stopIntent.putExtra("FLAG",3);
        PendingIntent  pendingstop = PendingIntent.getBroadcast(this, 0, stopIntent, 0);
        views.setOnClickPendingIntent(R.id.iv_stop, pendingstop);

        Intent gotoActivity =new Intent();
        ComponentName compat = new ComponentName("com.ixtavex.ycxf",
                "com.ixtavex.ycxf.audio2.service.MusicActivity");
        gotoActivity.setComponent(compat);
        gotoActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("TopicTitle", MusicPlayer.getTopicTitle(mContext));
        bundle.putString("themeImg", MusicPlayer.getTopicThemeImgUrl(mContext));
        bundle.putString("index", "" + nowIndex);
        bundle.putString("list", JSON.toJSONString(mp3ItemList));
        bundle.putString("userId", MusicPlayer.getUserId(mContext));

        bundle.putString("userName", MusicPlayer.getUserName(mContext));
        bundle.putString("userPhoto", MusicPlayer.getUserPhoto(mContext));
        bundle.putString("topicId",MusicPlayer.getTopicId(mContext));
        bundle.putString("orderType",MusicPlayer.getOrderType(mContext));
        bundle.putInt("PageIndex",MusicPlayer.getPageIndex(mContext));
        bundle.putInt("PageSize",MusicPlayer.getPageSize(mContext));
        bundle.putString("token",MusicPlayer.getUserToken(mContext));
        bundle.putString("psnsapiurl",MusicPlayer.getPsnsapiurl(mContext));
        bundle.putString("itemUrl",MusicPlayer.getPlayingMp3()!=null?MusicPlayer.getPlayingMp3().getItemMp3UrlV2():"");

        gotoActivity.putExtras(bundle);
        // The explicit MusicActivity intent carries the session state in a Bundle.
        // FLAG_UPDATE_CURRENT refreshes those extras in the PendingIntent stored in the
        // notification built first, because later builds only replace the views.
        PendingIntent pendingintent = PendingIntent.getActivity(this,0,gotoActivity,PendingIntent.FLAG_UPDATE_CURRENT);

        // With a bitmap left by the last fetch, the bitmap is shown and cleared. Otherwise the
        // topic image is fetched, and its callback stores the result and calls updateNotification
        // again, which then shows it. A normal update therefore takes two passes.
        if(mNoBit!= null){
            views.setImageViewBitmap(R.id.image,mNoBit);
            mNoBit = null;
        }else {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(MusicPlayer.getTopicThemeImgUrl(mContext)))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, mContext);
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable Bitmap bitmap) {
                    if (bitmap != null) {
                        mNoBit = bitmap;
                        L.d(TAG3,"bitmap onNewResultImpl");
                    }
                    updateNotification();
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // No cleanup required here
                    mNoBit = BitmapFactory.decodeResource(getResources(),R.drawable.icon);
                    updateNotification();
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

        if (mNotificationPostTime == 0) {
            mNotificationPostTime = System.currentTimeMillis();
        }


        // Small icon, content intent and post time are fixed on the first build; afterwards only
        // contentView is replaced.
        if (mNotification == null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setContent(views)
                    .setSmallIcon(R.drawable.icon)
                    .setContentIntent(pendingintent)
                    .setWhen(mNotificationPostTime);

            //不在通知栏显示时间
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // setShowWhen needs API 17 or later, hence the version check.
                builder.setShowWhen(false);
            }

            mNotification = builder.build();

        } else {
            mNotification.contentView = views;
        }

        return mNotification;
    }

    /**
     * Fetches with the caller-thread executor and reads the result at once, so it returns a bitmap
     * only if the pipeline already has it decoded, and null otherwise. The cast throws if the
     * decoded image is not a CloseableBitmap. Both the reference and the data source are closed in
     * finally blocks.
     */
    private Bitmap getBitmapFromCache(String url) {

        Uri uri = Uri.parse(url);

        DataSource<CloseableReference<CloseableImage>>
                dataSource = Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri),CallerThreadExecutor.getInstance());
        try {
            CloseableReference<CloseableImage> imageReference = dataSource.getResult();
            if (imageReference != null) {
                try {
                    CloseableBitmap closeableImage = (CloseableBitmap) imageReference.get();
                    Bitmap bitmap = closeableImage.getUnderlyingBitmap();
                    if (bitmap != null) {
                        return bitmap;
                    }
                } finally {
                    imageReference.close();
                }
            }
        }finally {
            dataSource.close();
        }
        return null;
    }


    /**
     * Contract for loadMp3PlayList: loadStart fires before the request, then one of the other two
     * fires when the response arrives.
     */
    public interface LoadPlayListCallback{
        void loadStart();
        void loadFailed();
        void loadSuccess();
    }

    //下面几个是加载播放列表的回调 用来处理加载完成之后的下一个动作
    public abstract class CommonLoadPlayListListenner implements LoadPlayListCallback{
        /**
         * Used by loadPlayList. Start and failure become PLAYER_LIST_LOAD broadcasts, and
         * subclasses decide what loadSuccess does.
         */
        @Override
        public void loadStart() {
            sendBroadcast(new Intent(PLAYER_LIST_LOAD_START));
        }

        @Override
        public void loadFailed() {
            sendBroadcast(new Intent(PLAYER_LIST_LOAD_FAILED));
        }
        @Override
        public abstract void loadSuccess();
    }
    /**
     * Used by prev, next and autoNext. Failure is reported as PLAYER_LIST_REFRESH_FAILED instead
     * of the load failure, so clients can tell a failed skip from a failed first load.
     */
    public abstract class CommonRefreshPlayListListenner implements LoadPlayListCallback{
        @Override
        public void loadStart() {
            sendBroadcast(new Intent(PLAYER_LIST_LOAD_START));
        }

        @Override
        public void loadFailed() {
            sendBroadcast(new Intent(PLAYER_LIST_REFRESH_FAILED));
        }
        @Override
        public abstract void loadSuccess();
    }
}
