/*
 * Drives the first player's MusicService through PlayerRig and checks what it exposes. Playback
 * state, the notification's title, icon and cover, and the activity title are checked as start
 * commands and notification broadcasts play, pause and move through the list. Stop leaves ACache
 * entries behind, the lyric is written under the cache directory, and audio focus changes pause,
 * resume or stop playback. Each test gets a new rig and closes it afterwards, so no playback or
 * service state carries over between tests.
 */
package com.ixtavex.ycxf.audio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.PlayerRig;
import com.ixtavex.ycxf.audio.PlayingActivity;
import com.ixtavex.ycxf.audio.util.ACache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    /**
     * Created fresh in setUp and closed in tearDown, so each test starts with its own app, service
     * and cache.
     */
    private PlayerRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new PlayerRig(null);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void startCommandsPlayPauseAndMoveThroughTheListAndTheNotificationFollows() throws Exception {
        // Index 0 of topic1 is item "101". awaitPlaying blocks until that item is the one playing.
        PlayingActivity activity = rig.play(rig.playState("topic1", 0));
        rig.awaitPlaying("101");
        assertEquals("第一讲 开天辟地", ((TextView) rig.notificationView().findViewById(R.id.text)).getText().toString());
        // While playing, the notification's toggle shows the pause drawable. pauseIcon reads the
        // resource id the drawable was created from.
        assertEquals(R.drawable.note_btn_pause, pauseIcon());
        BitmapDrawable cover = (BitmapDrawable) ((ImageView) rig.notificationView().findViewById(R.id.image)).getDrawable();
        // The cover bitmap is expected to come from R.drawable.icon.
        assertEquals(R.drawable.icon, shadowOf(cover.getBitmap()).getCreatedFromResId());

        activity.findViewById(R.id.player_play_pause).performClick();
        // The click alone is not checked. startCommands() runs before the assertions so the
        // service has handled the command.
        rig.startCommands();
        assertEquals(null, rig.playing());
        // Paused, the toggle switches to the play drawable and playing() is null.
        assertEquals(R.drawable.note_btn_play, pauseIcon());
        // With playback paused, a COMPLETE start command is expected to bring item "101" back to
        // playing.
        rig.app.startService(new Intent(rig.app, MusicService.class).putExtra("action", MusicService.COMPLETE));
        rig.startCommands();
        rig.awaitPlaying("101");

        activity.findViewById(R.id.player_next).performClick();
        rig.startCommands();
        // next moves from "101" to "102".
        rig.awaitPlaying("102");
        activity.findViewById(R.id.player_previous).performClick();
        activity.findViewById(R.id.player_previous).performClick();
        // Both previous clicks are handled together: "102" goes to "101", then wraps to the last
        // item, "103", in a three-item list.
        rig.startCommands();
        rig.awaitPlaying("103");
        assertEquals("第三讲 万里长征", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
        // The activity title and the notification text both follow the switch.
        assertEquals("第三讲 万里长征", ((TextView) rig.notificationView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void notificationBroadcastsToggleMoveToTheRefetchedNextAndStop() throws Exception {
        Intent state = rig.playState("topic1", 0);
        // The state's list is cut down to its first item. NEXT can then only reach "102" if the
        // service fetches the list again.
        state.putExtra("list", JSON.toJSONString(JSON.parseArray(state.getStringExtra("list")).subList(0, 1)));
        rig.play(state);
        rig.awaitPlaying("101");
        rig.app.sendBroadcast(new Intent(MusicService.TOGGLEPAUSE_ACTION));
        rig.await(() -> rig.playing() == null);
        rig.app.sendBroadcast(new Intent(MusicService.TOGGLEPAUSE_ACTION));
        rig.awaitPlaying("101");
        rig.app.sendBroadcast(new Intent(MusicService.NEXT_ACTION));
        rig.awaitPlaying("102");
        // Lets a second of playback pass, so the duration stored on stop is at least 1000.
        rig.run(1000);

        rig.app.sendBroadcast(new Intent(MusicService.STOP_ACTION));
        rig.run(20);
        ACache cache = ACache.get(rig.app);
        // After stop, the "playing" key for the topic holds an empty string. The "played" key
        // keeps the item and how long it had played.
        assertEquals("", cache.getAsString("Mp3LastPlaying_topic1"));
        JSONObject lastPlayed = cache.getAsJSONObject("Mp3LastPlayed_topic1");
        assertEquals("102", lastPlayed.getString("itemId"));
        assertTrue(lastPlayed.getInt("duration") >= 1000);
        // Stop also empties the list and clears the playing item. The service stops itself and
        // leaves no notification.
        assertEquals(0, rig.music().getList().size());
        assertNull(rig.music().getPlayingMp3());
        assertTrue(shadowOf(rig.service).isStoppedBySelf());
        assertEquals(0, shadowOf((NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void lyricOfTheItemIsStoredAndAnnounced() throws Exception {
        rig.play(rig.playState("topic1", 1));
        // Index 1 is item "102", so its lyric is written to lrc/102 under the cache directory.
        File lyric = new File(rig.app.getCacheDir(), "lrc/102");
        // The download runs asynchronously, so the test waits until the file has content before
        // reading it as UTF-8.
        rig.await(() -> lyric.length() > 0);
        assertEquals("[00:00.00]第二讲 星火燎原\n[00:06.00]井冈山的星星之火",
                new String(Files.readAllBytes(lyric.toPath()), StandardCharsets.UTF_8));
        // LRC_DOWNLOADED is announced only after the lyric is stored. The condition is polled
        // because the broadcast can arrive later.
        rig.await(() -> shadowOf(rig.app).getBroadcastIntents().stream()
                .anyMatch(intent -> MusicService.LRC_DOWNLOADED.equals(intent.getAction())));
    }

    @Test
    public void audioFocusTransientLossPausesGainResumesLossStops() throws Exception {
        rig.play(rig.playState("topic1", 0));
        rig.awaitPlaying("101");
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A transient loss only pauses. The same item resumes on AUDIOFOCUS_GAIN.
        rig.await(() -> rig.playing() == null);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        rig.awaitPlaying("101");
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A permanent loss stops the service and clears the playing item instead of pausing.
        rig.await(() -> shadowOf(rig.service).isStoppedBySelf());
        assertNull(rig.music().getPlayingMp3());
    }

    /**
     * Returns the resource id behind the notification's toggle image: note_btn_pause while
     * playing, note_btn_play while paused.
     */
    private int pauseIcon() {
        return shadowOf(((ImageView) rig.notificationView().findViewById(R.id.iv_pause)).getDrawable()).getCreatedFromResId();
    }
}
