package com.ixtavex.ycxf.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.service.MusicService;
import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.h5plusplugin.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilTest {

    /**
     * Every test assigns this first, and tearDown relies on it.
     */
    private PlayerRig rig;

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void completionPlaysTheRefetchedNextOffMobileDataOrWhenAllowedAndAsksFirstOnMobileData() throws Exception {
        rig = new PlayerRig(null);
        rig.play(rig.playState("topic1", 0));
        rig.awaitPlaying("101");
        // complete idles the main looper for the full media length, so the shadow player reaches
        // its end and the player moves to the next item.
        rig.complete();
        rig.awaitPlaying("102");

        rig.network(ConnectivityManager.TYPE_MOBILE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(rig.app, "io.dcloud.PandoraEntryActivity");
        // Mobile data, with the H5 entry activity on top of the task list, makes completion start
        // an activity that asks before playing on, carrying play_next.
        shadowOf((ActivityManager) rig.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        rig.complete();
        Intent ask = shadowOf(rig.app).getNextStartedActivity();
        assertTrue(ask.getBooleanExtra("play_next", false));
        // Opening that intent as the player screen shows the dialog. Its positive button stores
        // NETWORK_CAN_MOBILE and playback goes on to 103.
        rig.play(ask);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        rig.run(20);
        assertEquals(MusicUtil.NETWORK_CAN_MOBILE, PreferenceUtils.getPrefInt(rig.app, MusicUtil.NETWORK_TIPS, 0));
        rig.awaitPlaying("103");
        // Completing the last of the three items wraps round to the first.
        rig.complete();
        rig.awaitPlaying("101");
    }

    @Test
    public void studyCountsDownItemSecondMinusLearnHourAndPostsTheLearnRecord() throws Exception {
        // Items 201 and 202 last 30 s each and 203 lasts 3 s, with user1 already credited 1 s on
        // 203. By the test's name, 203's countdown is 3 − 1 = 2 s.
        rig = new PlayerRig("{topics:{t:{items:[" + item("201", 30) + "," + item("202", 30) + "," + item("203", 3)
                + "]}},learned:{user1:{203:1}}}");
        PlayingActivity activity = rig.play(rig.playState("t", 0));
        rig.awaitPlaying("201");
        // The first record the server gets must be 202's, so skipping 201 after 2.5 s posts none.
        rig.run(2500);
        activity.findViewById(R.id.player_next).performClick();
        // A button click only queues start commands. startCommands hands them to MusicService, and
        // without that call the item never changes.
        rig.startCommands();
        rig.awaitPlaying("202");
        // Waiting past 10 s on 202 gives the LearnHour check below something to compare.
        rig.await(() -> rig.music().studySeconds > 10);
        activity.findViewById(R.id.player_next).performClick();
        rig.startCommands();
        rig.await(() -> rig.server.getLearnRecords().size() == 1);
        assertEquals("202", rig.server.getLearnRecords().get(0).getString("ItemId"));
        assertTrue(rig.server.getLearnRecords().get(0).getIntValue("LearnHour") > 10);

        // After its 2 s countdown, 203 posts its record on its own, with LearnHour 2, ItemHour 3
        // and the item's credit 2.
        rig.await(() -> rig.server.getLearnRecords().size() == 2);
        JSONObject record = rig.server.getLearnRecords().get(1);
        assertEquals("t 203 2 3 2 user1 User One", record.getString("TopicId") + " " + record.getString("ItemId") + " "
                + record.getString("LearnHour") + " " + record.getString("ItemHour") + " "
                + record.getString("LearnCredit") + " " + record.getString("UserId") + " " + record.getString("UserName"));
        // The times are compared as strings, which orders them only while both use the same
        // fixed-width format.
        assertTrue(record.getString("StartTime").compareTo(record.getString("EndTime")) < 0);

        activity.findViewById(R.id.player_previous).performClick();
        rig.startCommands();
        rig.awaitPlaying("202");
        // Back on 202 the study count restarts, so stopping at 1 s posts a third record with
        // LearnHour 1.
        rig.await(() -> rig.music().studySeconds == 1);
        rig.app.sendBroadcast(new Intent(MusicService.STOP_ACTION));
        rig.await(() -> rig.server.getLearnRecords().size() == 3);
        assertEquals("202 1", rig.server.getLearnRecords().get(2).getString("ItemId") + " "
                + rig.server.getLearnRecords().get(2).getString("LearnHour"));
    }

    private static String item(String id, int seconds) {
        return "{ItemId:'" + id + "',ItemTitle:'" + id + "',ItemSecond:" + seconds
                + ",ItemCredit:2,IsFinished:'0',ItemMp3Url:'{base}/mp3/" + id + ".mp3'}";
    }

    @Test
    public void positionsAreSavedAndResumedFromTheListAndOneKeyPlayResumesTheLastPause() throws Exception {
        rig = new PlayerRig(null);
        PlayingActivity activity = rig.play(rig.playState("topic1", 0));
        rig.awaitPlaying("101");
        rig.run(1500);
        activity.findViewById(R.id.player_next).performClick();
        rig.startCommands();
        rig.awaitPlaying("102");
        // ACache keeps the position in milliseconds under the item id. Leaving 101 after 1.5 s
        // must have stored at least 1500.
        int saved = Integer.parseInt(ACache.get(rig.app).getAsString("101"));
        assertTrue(saved >= 1500);
        assertTrue(rig.music().getMediaPlayer().getCurrentPosition() < 100);

        // Reopening at 101 resumes at the saved position, within 100 ms.
        rig.play(rig.playState("topic1", 0));
        rig.awaitPlaying("101");
        assertEquals(saved, rig.music().getMediaPlayer().getCurrentPosition(), 100);

        activity.findViewById(R.id.player_play_pause).performClick();
        rig.startCommands();
        // Pausing stores a Mp3LastPlayed_<topicId> record whose duration is the paused position.
        // With one-key play on, the next item starts there instead of at 0.
        int paused = ACache.get(rig.app).getAsJSONObject("Mp3LastPlayed_topic1").getInt("duration");
        rig.music().setOneKeyPlay(true);
        activity.findViewById(R.id.player_next).performClick();
        rig.startCommands();
        rig.awaitPlaying("102");
        assertEquals(paused, rig.music().getMediaPlayer().getCurrentPosition(), 100);
    }

    @Test
    public void oneKeyPlayWithoutAPauseRecordStartsAtZero() throws Exception {
        rig = new PlayerRig(null);
        // One-key play is set before any pause record exists, so playback starts at 0.
        rig.music().setOneKeyPlay(true);
        rig.play(rig.playState("topic1", 0));
        rig.awaitPlaying("101");
        assertTrue(rig.music().getMediaPlayer().getCurrentPosition() < 100);
    }

    @Test
    public void theTimersOfAnItemShorterThanASecondThrowNothing() throws Exception {
        // The timers throw on other threads, so their exceptions are collected through the default
        // handler. The finally block puts the old handler back.
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            rig = new PlayerRig(null);
            // Each item lasts 500 ms, under one second. Pausing and then running 1.5 s lets the
            // timers fire past the item's end.
            rig.mediaMillis = 500;
            PlayingActivity activity = rig.play(rig.playState("topic1", 0));
            rig.awaitPlaying("101");
            activity.findViewById(R.id.player_play_pause).performClick();
            rig.startCommands();
            rig.run(1500);
            assertEquals(Collections.emptyList(), uncaught);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void emptyListToastsAndReloads() throws Exception {
        rig = new PlayerRig(null);
        MusicUtil music = rig.music();
        // With a topic id set, the empty list toasts and then refetches topic1's three items from
        // the server.
        music.setmContext(rig.app);
        music.setTopicId("topic1");
        music.setList(new ArrayList<>());
        music.play(true);
        assertEquals("播放列表为空", ShadowToast.getTextOfLatestToast());
        rig.await(() -> music.getList().size() == 3);
    }

    @Test
    public void stateCodeOtherThan200ToastsNetworkError() throws Exception {
        rig = new PlayerRig(null);
        MusicUtil music = rig.music();
        music.setmContext(rig.app);
        // No topic id is set, so the reload is answered with a state code other than 200, a
        // network-error toast shows, and the list stays empty.
        music.setList(new ArrayList<>());
        music.play(true);
        rig.await(() -> "网络请求错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, music.getList().size());
    }
}
