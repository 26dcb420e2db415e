/*
 * Keeps one shared audio player for a topic's list of lesson tracks and drives it from playback
 * controls, timers and server list lookups, posting state changes over EventBus. Callers get the
 * singleton, call setmContext, set a list and position, then call play, playNextOrPrevious or
 * playOrPause. A reload prepares the track on a worker thread, and playPrepared, run from the
 * prepared listener, seeks to a cached resume point and starts the progress, lyric and study
 * timers. Topic, user and paging values live in preferences, while pause records and resume
 * positions go through ACache. On completion the next track is fetched and played, or deferred to
 * a prompt on a mobile network without stored consent.
 */
package com.ixtavex.ycxf.audio;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.ixtavex.ycxf.audio.entity.Mp3Event;
import com.ixtavex.ycxf.audio.entity.Mp3Item;
import com.ixtavex.ycxf.audio.service.MusicService;
import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.audio.util.TimeUtil;
import com.ixtavex.ycxf.floatwindow.SystemUtils;
import com.ixtavex.ycxf.h5plusplugin.PreferenceUtils;
import com.ixtavex.ycxf.http.HttpClient;
import com.ixtavex.ycxf.http.HttpResponseHandler;
import com.ixtavex.ycxf.utils.L;
import com.ixtavex.ycxf.utils.T;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Headers;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicUtil {


    /**
     * Preference key holding one of the three NETWORK_ values below; the completion listener
     * advances straight away only when it equals NETWORK_CAN_MOBILE and treats the other two
     * alike.
     */
    public static final String NETWORK_TIPS = "network_tip";//1非wifi不提示

    /**
     * NETWORK_DONTKNOW_CAN_MOBILE is also the default read when nothing has been stored under
     * NETWORK_TIPS.
     */
    public static final int NETWORK_DONTKNOW_CAN_MOBILE=0;
    public static final int NETWORK_CAN_MOBILE=1;
    public static final int NETWORK_CANNOT_MOBILE=2;


    /**
     * 课程ID
     */
    public static final String TOPIC_ID = "topicId";
    /**
     * 排序类型
     */
    public static final String ORDER_TYPE = "orderType";

    /**
     * 页索引，从1开始，默认1
     */
    public static final String PAGE_INDEX = "pageIndex";
    /**
     * 页面大小：默认传1000
     */
    public static final String PAGE_SIZE = "pageSize";

    /**
     * Preference keys; USER_ID also names a list request parameter, and USER_ID, USER_NAME and
     * USER_PHOTO also key extras for the playing screen.
     */
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String USER_PHOTO = "userPhoto";
    public static final String TOPIC_TITLE = "topicTitle";

    /**
     * Preference key for the theme image URL, which playMusic broadcasts to the floating window
     * and the completion listener passes on as themeImg.
     */
    public static final String TOPIC_THEME = "topicTheme";


    public static final int TYPE_SINGLE = 4414;
    /**
     * mContext backs the preference accessors, toasts, broadcasts, the running-task lookup and the
     * cache, so setmContext must run before any of them.
     */
    private Context mService, mContext;
    /**
     * Static, so there is one player for the process; clean releases it and nulls it, and
     * playOrPause, playMusic and getMediaPlayer recreate it on demand.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Index into list of the track to play; starts at -1 and is changed only by setSourcePosition,
     * pre and next.
     */
    private int currentSongPosition = -1;
    /**
     * Replaced wholesale by setList, including from the asynchronous list lookups, and emptied by
     * clean.
     */
    private List<Mp3Item> list = new ArrayList<>();
    private ACache aCache;
    private int lastSongSeconds = 0;
    /**
     * When set, playPrepared resumes from the per-item cached position; the completion listener
     * clears it, so an auto-advanced track starts at 0 unless one-key play supplies a pause
     * record.
     */
    private boolean fromListPlay;//是否来自列表播放
    /**
     * When set, playPrepared prefers the topic's last pause record over any other resume point.
     */
    private boolean isOneKeyPlay = false;
    /**
     * False from the moment a reload starts until playPrepared finishes; set true again by a
     * non-reload playMusic.
     */
    public boolean isPrepared = false;

    /**
     * Lazily created by getInstance; all playback state above lives on this one instance.
     */
    private static MusicUtil musicUtils;

    public void setmService(Context mService) {
        this.mService = mService;
    }

    public boolean isOneKeyPlay() {
        return isOneKeyPlay;
    }

    public void setOneKeyPlay(boolean oneKeyPlay) {
        isOneKeyPlay = oneKeyPlay;
    }

    /**
     * Topic, order and paging values are read from preferences on every call, so they survive
     * restarts and are exactly what the list lookups send; defaults are an empty string, page 1
     * and page size 1000.
     */
    public String getTopicId() {
        return PreferenceUtils.getPrefString(mContext, TOPIC_ID, "");
    }

    public void setTopicId(String topicId) {
        PreferenceUtils.setPrefString(mContext, TOPIC_ID, topicId);
    }

    public String getOrderType() {
        return PreferenceUtils.getPrefString(mContext, ORDER_TYPE, "");
    }

    public void setOrderType(String type) {
        PreferenceUtils.setPrefString(mContext, ORDER_TYPE, type);
    }

    public int getPageIndex() {
        return PreferenceUtils.getPrefInt(mContext, PAGE_INDEX, 1);
    }

    public void setPageIndex(int index) {
        PreferenceUtils.setPrefInt(mContext, PAGE_INDEX, index);
    }

    public int getPageSize() {
        return PreferenceUtils.getPrefInt(mContext, PAGE_SIZE, 1000);
    }

    public void setPageSize(int size) {
        PreferenceUtils.setPrefInt(mContext, PAGE_SIZE, size);
    }

    public boolean isFromListPlay() {
        return fromListPlay;
    }

    public void setFromListPlay(boolean fromListPlay) {
        this.fromListPlay = fromListPlay;
    }

    public String getTopicThemeImgUrl() {
        return PreferenceUtils.getPrefString(mContext, TOPIC_THEME, "");
    }

    public void setTopicThemeImgUrl(String topicThemeImgUrl) {
        PreferenceUtils.setPrefString(mContext, TOPIC_THEME, topicThemeImgUrl);

    }

    /**
     * 当前播放的音乐
     */
    public Mp3Item playingMp3;

    public Mp3Item getPlayingMp3() {
        return playingMp3;
    }

    /**
     * Returns the field itself, so a caller that modifies the returned list changes the playlist
     * directly.
     */
    public List<Mp3Item> getList() {
        return list;
    }

    public void setList(List<Mp3Item> list) {
        this.list = list;
    }

    public String getUserId() {
        return PreferenceUtils.getPrefString(mContext, USER_ID, "");
    }

    public void setUserId(String userId) {
        PreferenceUtils.setPrefString(mContext, USER_ID, userId);

    }

    public String getUserName() {
        return PreferenceUtils.getPrefString(mContext, USER_NAME, "");
    }

    public void setUserName(String userName) {
        PreferenceUtils.setPrefString(mContext, USER_NAME, userName);

    }

    public String getUserPhoto() {
        return PreferenceUtils.getPrefString(mContext, USER_PHOTO, "");
    }

    public void setUserPhoto(String userPhoto) {
        PreferenceUtils.setPrefString(mContext, USER_PHOTO, userPhoto);

    }

    public String getTopicTitle() {
        return PreferenceUtils.getPrefString(mContext, TOPIC_TITLE, "");
    }

    public void setTopicTitle(String topicTitle) {
        PreferenceUtils.setPrefString(mContext, TOPIC_TITLE, topicTitle);

    }

    /**
     * Set on pause and on completion, cleared on resume and in playPrepared; while set, the
     * progress, lyric and study tasks all stop counting.
     */
    boolean isPause = false;

    public boolean isPause() {
        return isPause;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    public void setmContext(Context context) {
        this.mContext = context;
        // aCache is assigned only here, and the pause paths call it without a null check, so this
        // must have run before any pause.
        aCache = ACache.get(mContext);

    }

    /**
     * Created on first call without any locking.
     */
    public static MusicUtil getInstance() {
        if (musicUtils == null) {
            musicUtils = new MusicUtil();
        }
        return musicUtils;
    }


    public void setSourcePosition(int position) {
        currentSongPosition = position;
    }

    public int getSourcePosition() {
        return currentSongPosition;
    }


    /**
     * With no player yet it starts the current track without reload, which only reposts LOADED;
     * otherwise it toggles play and pause.
     */
    public void playOrPause() {
        if (mMediaPlayer == null) {
            if (list.size() > 0) {
                playMusic(list.get(currentSongPosition), false);
            } else {
                T.showShort(mContext, "播放列表为空");
            }
        } else {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                isPause = true;
                // Pause record, for example itemId plus duration "65400": the position in
                // milliseconds stored as a string under the topic's last-played key, which one-key
                // play reads back in playPrepared.
                JSONObject lastPlayedSec = new JSONObject();
                try {
                    if (getPlayingMp3() != null) {
                        lastPlayedSec.put("itemId", getPlayingMp3().getItemId());
                    }
                    lastPlayedSec.put("duration", "" + getMediaPlayer().getCurrentPosition());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (getPlayingMp3() != null) {
                    aCache.put(MusicService.MP3_LAST_PLAYED + getPlayingMp3().getTopicId(), lastPlayedSec);
                }
            } else {
                mMediaPlayer.start();
                isPause = false;
            }
        }
    }

    /**
     * Same as the pausing branch of playOrPause but expects the player to exist; it does nothing
     * when the player is already paused or stopped.
     */
    public void pause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
            JSONObject lastPlayedSec = new JSONObject();
            try {
                if (getPlayingMp3() != null) {
                    lastPlayedSec.put("itemId", getPlayingMp3().getItemId());
                }
                lastPlayedSec.put("duration", "" + getMediaPlayer().getCurrentPosition());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (getPlayingMp3() != null) {
                aCache.put(MusicService.MP3_LAST_PLAYED + getPlayingMp3().getTopicId(), lastPlayedSec);
            }

        }
    }


    /**
     * Keeps the second counter in step with the player so the progress percent and the end check
     * continue from the new point; 65400 ms sets it to 65.
     */
    public void seekTo(int mesc) {
        mMediaPlayer.seekTo(mesc);
        currentSeconds = mesc / 1000;
    }

    /**
     * Tears playback down: the position is posted first, then the timers stop, and
     * stopStudyTimer(true) posts an upload record whatever the studied time; afterwards the next
     * play must rebuild both the player and the list.
     */
    public void clean() {
        if (playingMp3 != null) {
            try {
                // getCurrentPosition can throw here when the player is null or already released;
                // catching it lets the rest of the teardown run.
                sendSavePositionEvent(mMediaPlayer.getCurrentPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        stopTimer();
        stopStudyTimer(true);

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        list.clear();
        playingMp3 = null;
        mMediaPlayer = null;
    }


    /**
     * Moves back one, wrapping from the first track to the last; with 3 tracks, 0 becomes 2. Only
     * the index changes; playNextOrPrevious does the playing.
     */
    public void pre() {
        if (currentSongPosition == 0) {
            currentSongPosition = list.size() - 1;
        } else {
            currentSongPosition--;
        }
    }

    /**
     * Moves forward one, wrapping from the last track to the first; with 3 tracks, 2 becomes 0.
     */
    public void next() {
        if (currentSongPosition == list.size() - 1) {
            currentSongPosition = 0;
        } else {
            currentSongPosition++;
        }

    }


    /**
     * On an empty list it starts an asynchronous lookup and returns without playing, so play must
     * be called again once setList has run; notify chooses a full reload or only a LOADED repost.
     */
    public void play(boolean notify) {
        if (list.size() == 0) {
            loadMp3ListData();
            T.showShort(mContext, "播放列表为空");
        } else {
            playMusic(list.get(currentSongPosition), notify);
        }
    }

    /**
     * Stops progress and lyric timers and closes the study session without the reached flag, so
     * the track being left is uploaded only past 10 s, then reloads the track at the current
     * index.
     */
    public void playNextOrPrevious() {
        stopTimer();
        stopStudyTimer(false);

        if (list.size() == 0) {
            loadMp3ListData();
            T.showShort(mContext, "播放列表为空");
        } else {
            playMusic(list.get(currentSongPosition), true);
        }
    }


    /**
     * Returns null and starts a list lookup when the list is empty; playPrepared takes playingMp3
     * from here.
     */
    public Mp3Item getNowSongInfo() {
        if (list.size() == 0) {
            loadMp3ListData();
            return null;
        } else {
            return list.get(currentSongPosition);
        }
    }

    /**
     * Creates the player lazily so callers such as the pause paths get a non-null instance.
     */
    public MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    /**
     * With reload, the current item's position is saved, the floating window is told the theme
     * image, and reset, setDataSource and prepare run on a new thread so the blocking prepare
     * stays off the caller's thread. LoadEvent(LOADING) and isPrepared=false are posted at once,
     * before preparation finishes. Without reload, the player is assumed already prepared and only
     * LoadEvent(LOADED) is resent with the current duration and remaining study seconds.
     */
    private void playMusic(final Mp3Item mp3, boolean reload) {
        if (mMediaPlayer == null) {
            // A fresh player is needed after clean has nulled the static one.
            mMediaPlayer = new MediaPlayer();
        }
        if (reload) {
            if (playingMp3 != null) {
                // Posts the position of the outgoing track before the player is reset and that
                // position is lost.
                sendSavePositionEvent(mMediaPlayer.getCurrentPosition());
            }
            // Tells the floating window which theme image to show for this topic.
            Intent intent = new Intent("com.ixtavex.ycxf.mp3.updatewindow");
            intent.putExtra("com.ixtavex.ycxf.mp3.window.avatar", musicUtils.getTopicThemeImgUrl());
            mContext.sendBroadcast(intent);
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // reset returns the player to the idle state so a new data source can be
                        // set after an earlier track.
                        mMediaPlayer.reset();
                        try {
                            // The prepared listener is attached before prepare, while the
                            // completion, buffering and error listeners are attached only after
                            // prepare returns.
                            mMediaPlayer.setOnPreparedListener(preparedListener);
                            mMediaPlayer.setDataSource(mp3.getItemMp3Url());
                            mMediaPlayer.prepare();
                            mMediaPlayer.setOnCompletionListener(completionListener);
                            mMediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
                            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                @Override
                                public boolean onError(MediaPlayer mediaPlayer, int whata, int extra) {
                                    L.d("mediaPlayer", "onError-whata-" + whata + "extra-" + extra);
                                    // Returning false makes MediaPlayer go on to call the
                                    // completion listener, so a playback error advances as a
                                    // normal completion does.
                                    return false;
                                }
                            });
                            EventBus.getDefault().post(new Mp3Event.DownloadLrcEvent());


                        } catch (Exception e) {
                            // A bad URL or network failure is only printed; prepare then never
                            // completes, so no LOADED event follows from this attempt.
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
                EventBus.getDefault().post(new Mp3Event.LoadEvent(Mp3Event.LOADING));
                isPrepared = false;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // duration and nowNeedSeconds here are whatever the last playPrepared or
            // stopStudyTimer left in them.
            Mp3Event.LoadEvent loadEvent = new Mp3Event.LoadEvent(Mp3Event.LOADED);
            isPrepared = true;
            loadEvent.setDuration(TimeUtil.getTime(duration));
            loadEvent.setNeedLearnTime(nowNeedSeconds);
            EventBus.getDefault().post(loadEvent);
            EventBus.getDefault().post(new Mp3Event.DownloadLrcEvent());

        }

    }

    /**
     * timer drives the second counter, lrcTimer the lyric position and needTimer the study
     * countdown; each is nulled when cancelled and rebuilt on the next start.
     */
    Timer timer, lrcTimer, needTimer;
    TimerTask timerTask, lrcTimerTask, needTimerTask;
    /**
     * Seconds played, counted by timer rather than read from the player; seekTo sets it and
     * stopTimer zeroes it.
     */
    int currentSeconds = 0;
    /**
     * Track length in whole seconds, set in playPrepared; 0 before the first prepare.
     */
    int duration = 0;

    /**
     * Two timers start after 1 s: one every 1 s for the second counter and progress, one every 300
     * ms for the lyric position. The counter advances only while the played percent is below the
     * buffered percent, taken as 0 when the duration is 0 s. For example, 30 s of 120 s is 25, so
     * with 20 percent buffered the count holds until buffering passes it. Each timer is scheduled
     * right after it is created, since a cancelled Timer cannot be reused. Callers always call
     * stopTimer first.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                public void run() {
                    // Integer percent; with duration 0 the end check below also holds, since 0 >=
                    // 0, so the task stops itself on its first tick.
                    int persent = duration == 0 ? 0 : currentSeconds * 100 / duration;
                    if (!isPause && persent < bufferingPercent) {
                        currentSeconds++;
                        Mp3Event.ProgressEvent progressEvent = new Mp3Event.ProgressEvent(persent, TimeUtil.getTime(currentSeconds));
                        EventBus.getDefault().post(progressEvent);
                    }
                    if (currentSeconds >= duration) {
                        // Once the count reaches the track length the task cancels both timers
                        // from its own timer thread.
                        stopTimer();
                    }

                }
            };
        }


        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 1000, 1000);
        }

        if (lrcTimer == null) {
            lrcTimer = new Timer();
        }
        if (lrcTimerTask == null) {
            lrcTimerTask = new TimerTask() {
                public void run() {
                    int persent = duration == 0 ? 0 : currentSeconds * 100 / duration;
                    // Also requires the player to be playing; the position posted is the player's
                    // own millisecond position, not currentSeconds.
                    if (!isPause && persent < bufferingPercent && mMediaPlayer.isPlaying()) {
                        Mp3Event.UploadLrcEvent lrcEvent = new Mp3Event.UploadLrcEvent(mMediaPlayer.getCurrentPosition());
                        EventBus.getDefault().post(lrcEvent);

                    }

                }
            };
        }

        if (lrcTimer != null && lrcTimerTask != null) {
            lrcTimer.schedule(lrcTimerTask, 1000, 300);
        }
    }

    /**
     * Zeroes the counter, keeping its last value in lastSongSeconds, then cancels both timers and
     * tasks; the fields are nulled so startTimer creates new ones.
     */
    public void stopTimer() {
        lastSongSeconds = currentSeconds;
        currentSeconds = 0;

        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;

        if (lrcTimer != null) {
            lrcTimer.cancel();
        }
        lrcTimer = null;
        if (lrcTimerTask != null) {
            lrcTimerTask.cancel();
        }
        lrcTimerTask = null;
    }


    /**
     * Seconds of study still needed for the current item, counted down by needTimer and sent with
     * LOADED.
     */
    int nowNeedSeconds = 0;

    /**
     * Formatted local times bounding one study session, copied into the upload record.
     */
    String studyStartTime, studyEndTime;
    /**
     * Seconds counted in the current session; decides whether an early stop is worth uploading.
     */
    int studySeconds = 0;

    /**
     * Stamps the session start and counts once a second after a 1 s delay, under the same pause
     * and buffering gate as the progress timer. Each counted second lowers nowNeedSeconds, raises
     * studySeconds and posts the remaining value; at 0 it closes the session with the reached
     * flag. With 150 s needed and nothing holding it back, the session ends about 150 s after
     * starting and reports 150 studied seconds.
     */
    private void startStudyTimer() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        studyStartTime = formatter.format(curDate);
        L.d("study", "start timer " + studyStartTime);
        if (needTimer == null) {
            needTimer = new Timer();
        }
        if (needTimerTask == null) {
            needTimerTask = new TimerTask() {
                public void run() {
                    int persent = duration == 0 ? 0 : currentSeconds * 100 / duration;
                    if (!isPause && persent < bufferingPercent) {
                        nowNeedSeconds--;
                        studySeconds++;
                        Mp3Event.NeedLearTimeEvent needLearn = new Mp3Event.NeedLearTimeEvent(nowNeedSeconds);
                        EventBus.getDefault().post(needLearn);
                        L.d("study", "need study " + nowNeedSeconds);
                    }
                    if (nowNeedSeconds == 0) {
                        stopStudyTimer(true);
                    }

                }
            };
        }

        if (needTimer != null && needTimerTask != null) {
            needTimer.schedule(needTimerTask, 1000, 1000);
        }
    }


    /**
     * The position is in milliseconds and paired with playingMp3; storing it is left to the
     * event's subscribers.
     */
    private void sendSavePositionEvent(int position) {
        Mp3Event.SavePlayPositionEvent event = new Mp3Event.SavePlayPositionEvent();
        event.setMp3Item(playingMp3);
        event.setPlayedPosition(position);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts a session record for playingMp3 when the needed time was reached, otherwise only when
     * more than 10 seconds were studied: 10 s is dropped, 11 s is sent.
     */
    private void sendUploadEvent(boolean reachNeedSeconds) {
        if (reachNeedSeconds) {
            Mp3Event.UploadRecordEvent uploadRecordEvent = new Mp3Event.UploadRecordEvent();
            uploadRecordEvent.setStartTime(studyStartTime);
            uploadRecordEvent.setEndTime(studyEndTime);
            uploadRecordEvent.setLearnTime(studySeconds);
            uploadRecordEvent.setMp3Item(playingMp3);
            EventBus.getDefault().post(uploadRecordEvent);
        } else {
            if (studySeconds > 10) {
                Mp3Event.UploadRecordEvent uploadRecordEvent = new Mp3Event.UploadRecordEvent();
                uploadRecordEvent.setStartTime(studyStartTime);
                uploadRecordEvent.setEndTime(studyEndTime);
                uploadRecordEvent.setLearnTime(studySeconds);
                uploadRecordEvent.setMp3Item(playingMp3);
                EventBus.getDefault().post(uploadRecordEvent);
            }
        }


    }

    /**
     * Cancels the countdown, stamps the end time, posts a record as sendUploadEvent decides and
     * zeroes both counters; the zeroing is why playPrepared calls this before computing the new
     * need.
     */
    public void stopStudyTimer(boolean reachNeedSeconds) {
        if (needTimer != null) {
            needTimer.cancel();
        }
        needTimer = null;
        if (needTimerTask != null) {
            needTimerTask.cancel();
        }
        needTimerTask = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        studyEndTime = formatter.format(curDate);
        L.d("study", "end timer " + studyEndTime);
        sendUploadEvent(reachNeedSeconds);
        studySeconds = 0;
        nowNeedSeconds = 0;

    }

    /**
     * Fetches the topic's track list with the stored topic, user, order and paging values and
     * replaces the list on success; it neither plays nor moves the index. Both the HTTP status and
     * the body's StateCode must be 200, otherwise a toast is shown.
     */
    private void loadMp3ListData() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("access_token", "YOUR_ACCESS_TOKEN");
        Map<String, String> params = new HashMap<>();
        params.put(TOPIC_ID, getTopicId());
        params.put(USER_ID, getUserId());
        params.put(ORDER_TYPE, getOrderType());
        params.put(PAGE_INDEX, "" + getPageIndex());
        params.put(PAGE_SIZE, "" + getPageSize());
        HttpClient.getJson(MusicService.MIC_BASE_COMMON_URL + MusicService.ITEM_LIST_URL, params, headers,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers okhttpHeaders, String response) {
                        super.onSuccess(statusCode, okhttpHeaders, response);
                        L.d("item-list-res", response);
                        if (statusCode == 200) {
                            com.alibaba.fastjson.JSONObject result = JSON.parseObject(response);
                            int stateCode = result.getInteger("StateCode");
                            if (stateCode == 200) {
                                // The Data array is serialized back to text and parsed as a list
                                // of Mp3Item.
                                List<Mp3Item> items = JSONArray.parseArray(result.getJSONArray("Data").toJSONString(), Mp3Item.class);
                                if (items.size() == 0) {
                                    T.showShort(mContext, "播放列表为空");
                                } else {
                                    setList(items);
                                }
                            } else {
                                T.showShort(mContext, "网络请求错误");
                            }
                        } else {
                            T.showShort(mContext, "网络请求错误");
                        }

                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                        T.showShort(mContext, "网络请求错误");
                    }
                }
        );
    }

    /**
     * Same request as loadMp3ListData, but after replacing the list it advances with next and
     * plays that track; the old index carries over, so with 3 tracks and index 2 the new list
     * plays from 0.
     */
    private void findListAndNext() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("access_token", "YOUR_ACCESS_TOKEN");
        Map<String, String> params = new HashMap<>();
        params.put(TOPIC_ID, getTopicId());
        params.put(USER_ID, getUserId());
        params.put(ORDER_TYPE, getOrderType());
        params.put(PAGE_INDEX, "" + getPageIndex());
        params.put(PAGE_SIZE, "" + getPageSize());
        HttpClient.getJson(MusicService.MIC_BASE_COMMON_URL + MusicService.ITEM_LIST_URL, params, headers,
                new HttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers okhttpHeaders, String response) {
                        super.onSuccess(statusCode, okhttpHeaders, response);
                        L.d("item-list-res", response);
                        if (statusCode == 200) {
                            com.alibaba.fastjson.JSONObject result = JSON.parseObject(response);
                            int stateCode = result.getInteger("StateCode");
                            if (stateCode == 200) {
                                List<Mp3Item> items = JSONArray.parseArray(result.getJSONArray("Data").toJSONString(), Mp3Item.class);
                                if (items.size() == 0) {
                                    T.showShort(mContext, "播放列表为空");
                                } else {
                                    setList(items);
                                    next();
                                    playNextOrPrevious();
                                }
                            } else {
                                T.showShort(mContext, "网络请求错误");
                            }
                        } else {
                            T.showShort(mContext, "网络请求错误");
                        }

                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        super.onFailure(request, e);
                        T.showShort(mContext, "网络请求错误");
                    }
                }
        );
    }

    /**
     * Runs once the player is prepared. duration is in seconds, while getDuration and seek
     * positions are in milliseconds. The resume position comes from the per-item cache when
     * playing from the list, and is overridden by the topic's last pause record, if any, for
     * one-key play. A missing or non-numeric cached value gives 0.
     */
    private void playPrepared() {
        isPause = false;
        mMediaPlayer.start();
        isPause = false;
        // getDuration is in milliseconds; 125400 ms becomes 125 s.
        duration = mMediaPlayer.getDuration() / 1000;
        // playingMp3 switches to the new track here, taken from the list at currentSongPosition.
        playingMp3 = getNowSongInfo();
        // Calling stopTimer first zeroes the count and keeps a second pair of timers from running.
        stopTimer();
        startTimer();

        int learnSeconds = playingMp3.getLearnHour();
        int position;
        if (fromListPlay && aCache != null) {
            // The per-item cache holds the position as a string keyed by the item id.
            String temp = aCache.getAsString(playingMp3.getItemId());
            try {
                position = Integer.parseInt(temp);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                position = 0;
            }
        } else {
            position = 0;
        }


        if (isOneKeyPlay && aCache != null) {
            JSONObject lastPlayed = aCache.getAsJSONObject(MusicService.MP3_LAST_PLAYED + playingMp3.getTopicId());
            try {
                // getInt accepts the numeric string stored by pause; a record without duration
                // throws and leaves the earlier position in place.
                position = lastPlayed == null ? position : lastPlayed.getInt("duration");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        L.d("mp3Play", "last time played position " + position);

        // A cached point at or past the end restarts the track: with a 120000 ms track, 125000
        // becomes 0.
        position = position >= mMediaPlayer.getDuration() ? 0 : position;

        seekTo(position);
        // Closes any earlier session and zeroes nowNeedSeconds before the new need is computed; an
        // item marked finished keeps that 0.
        stopStudyTimer(false);
        if (!playingMp3.getIsFinished().equals("1")) {
            // Need is item length minus time already learned: 600 - 450 leaves 150 s to count
            // down, while 600 - 600 posts the finished event instead.
            nowNeedSeconds = playingMp3.getItemSecond() - learnSeconds;
            if (nowNeedSeconds > 0) {
                L.d("study", "还没有学习完");
                startStudyTimer();
            } else {
                Mp3Event.NeedLearTimeEvent needLearn = new Mp3Event.NeedLearTimeEvent(0);
                needLearn.setFinish(true);
                EventBus.getDefault().post(needLearn);
                L.d("study", "该课程已学完");
            }
        }
        Mp3Event.LoadEvent loadEvent = new Mp3Event.LoadEvent(Mp3Event.LOADED);
        // Tells the floating window that playback has started.
        mContext.sendBroadcast(new Intent("com.ixtavex.ycxf.mp3.window.play.start"));
        isPrepared = true;
        loadEvent.setNeedLearnTime(nowNeedSeconds);
        loadEvent.setDuration(TimeUtil.getTime(duration));
        EventBus.getDefault().post(loadEvent);
        // Records the playing item's id under the playing key in the cache.
        ACache.get(mContext).put(MusicService.MP3_PLAYING, "" + playingMp3.getItemId());
    }

    /**
     * Decides how to advance after a track ends. With consent stored as NETWORK_CAN_MOBILE, or off
     * a mobile network, it fetches the list and plays the next track. On a mobile network without
     * consent it plays nothing: if MusicActivity is on top it broadcasts a tip request, otherwise
     * it opens PlayingActivity with the list, position, user and paging values and play_next set.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            fromListPlay = false;
            mContext.sendBroadcast(new Intent("com.ixtavex.ycxf.mp3.window.play.complete"));
           int networktip=  PreferenceUtils.getPrefInt(mContext,NETWORK_TIPS,NETWORK_DONTKNOW_CAN_MOBILE);
            // isPause holds every timer task still until the next track is prepared.
            isPause=true;
            if(networktip!=NETWORK_CAN_MOBILE){


                if (SystemUtils.isMobile(mContext)) {
                    ActivityManager mActivityMgr = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                    // Only the top activity of the most recent task is compared, by class name.
                    ActivityManager.RunningTaskInfo info = mActivityMgr.getRunningTasks(1).get(0);
                    String activityName = info.topActivity.getClassName();
                    if (activityName.equals("com.ixtavex.ycxf.audio.MusicActivity")) {
                        mContext.sendBroadcast(new Intent(MusicService.NEXT_ACTION_NETWORK_SHOULD_TIP));
                    } else {
                        Intent playIntent = new Intent(mContext, PlayingActivity.class);
                        Bundle bundle = new Bundle();
                        // getNowSongInfo returns null on an empty list, so the title falls back to
                        // an empty string.
                        bundle.putString("TopicTitle", getNowSongInfo() == null ? "" : getNowSongInfo().getItemTitle());
                        bundle.putString("themeImg", getTopicThemeImgUrl());
                        bundle.putString("index", "" + getSourcePosition());
                        bundle.putString("list", JSON.toJSONString(getList()));
                        bundle.putBoolean("play_next", true);
                        bundle.putString(USER_ID, getUserId());
                        bundle.putString(USER_NAME, getUserName());
                        bundle.putString(USER_PHOTO, getUserPhoto());
                        bundle.putString(TOPIC_ID, getTopicId());
                        bundle.putString(ORDER_TYPE, getOrderType());
                        bundle.putInt("PageIndex", getPageIndex());
                        bundle.putInt("PageSize", getPageSize());
                        playIntent.putExtras(bundle);
                        // NEW_TASK is required to start an activity from a context that is not an
                        // activity.
                        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(playIntent);
                    }
                } else {
                    findListAndNext();
                }
            }else {
                findListAndNext();
            }

        }
    };


    /**
     * Bridges the player's prepared callback to playPrepared, which starts playback and the
     * timers.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            playPrepared();
        }
    };

    /**
     * Latest buffering percent, 0 to 100; the timers count only while the played percent is below
     * it, so before any update, at 0, they are all held.
     */
    private int bufferingPercent = 0;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            Mp3Event.BufferingUpdateEvent bufferingUpdateEvent = new Mp3Event.BufferingUpdateEvent(percent);
            EventBus.getDefault().post(bufferingUpdateEvent);
            // Subscribers get the percent from the event posted above; this field feeds the timer
            // gates and getBufferingPercent.
            bufferingPercent = percent;
            L.d("onBufferingUpdate", percent + "%");
        }
    };

    public int getBufferingPercent() {
        return bufferingPercent;
    }
}
