/*
 * Drives the second player, MediaService, through MusicPlayer's static calls, with
 * SecondPlayerRule serving lists and taking learn and integral records. Covered: switching,
 * pausing and resuming; list refetch with wrap-around on next, previous and completion; the
 * study-time countdown and the records it sends; saved positions; lyric text; broadcasts; wifi,
 * call and audio-focus interruptions; and reported errors. Times are driven by looper idling, and
 * each media lasts the rule's seconds value, 600 unless a test lowers it.
 */
package com.ixtavex.ycxf.audio2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.audio2.NetworkDialogActivity;
import com.ixtavex.ycxf.server.AppServer;
import com.netease.neliveplayer.playerkit.sdk.VodPlayer;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    @Rule
    public final SecondPlayerRule player = new SecondPlayerRule();

    private ACache cache() {
        return ACache.get(player.app);
    }

    /**
     * Reads the URL from MusicPlayer's current list, so it only works once a list has loaded.
     */
    private String url(int index) {
        return MusicPlayer.getPlayList().get(index).getItemMp3UrlV2();
    }

    /**
     * Waits until the server holds count learn records, then returns the newest. count must be at
     * least 1.
     */
    private JSONObject lastLearnRecord(int count) throws Exception {
        player.waitFor(() -> player.server.getLearnRecords().size() == count);
        return player.server.getLearnRecords().get(count - 1);
    }

    @Test
    public void playSwitchesPausesAndResumesThroughTheStub() throws Exception {
        MusicActivity screen = player.open("topic1", 0);
        player.waitPlaying("101");
        assertEquals("第一讲 开天辟地", ((TextView) screen.findViewById(R.id.player_title)).getText().toString());
        player.idle(5);

        MusicPlayer.play(url(1), 1);
        player.waitPlaying("102");
        // Leaving "101" after 5 s stores its position in milliseconds ("5000") and sends a learn
        // record in seconds ("5").
        assertEquals("5000", cache().getAsString("last_played_duration_101"));
        JSONObject record = lastLearnRecord(1);
        assertEquals("101", record.getString("ItemId"));
        assertEquals("5", record.getString("LearnHour"));

        player.idle(2);
        screen.findViewById(R.id.player_play_pause).performClick();
        assertFalse(MusicPlayer.isPlaying());
        // Pausing after 2 s of "102" stores the topic's last-played item and position as JSON.
        assertEquals("{\"itemId\":\"102\",\"duration\":\"2000\"}", cache().getAsString("Mp3LastPlayed_topic1"));
        int need = MusicPlayer.getNeedStudyTime();
        player.idle(5);
        // The countdown holds while paused and drops by 5 after 5 s of resumed play.
        assertEquals(need, MusicPlayer.getNeedStudyTime());

        screen.findViewById(R.id.player_play_pause).performClick();
        player.idle(5);
        assertTrue(MusicPlayer.isPlaying());
        assertEquals(need - 5, MusicPlayer.getNeedStudyTime());

        player.screen.pause().stop().destroy();
        player.screen = null;
        // Destroying the screen ends its binding, and MusicPlayer drops its service reference.
        assertNull(MusicPlayer.mService);
    }

    @Test
    public void nextAndPreviousRefetchTheListAndWrapAndCompletionMovesOn() throws Exception {
        MusicActivity screen = player.open("topic1", 0);
        player.waitPlaying("101");
        screen.findViewById(R.id.player_previous).performClick();
        // Previous from the first item wraps to the last, "103".
        player.waitPlaying("103");
        // Media loaded from now on lasts 5 s, so completion can be reached by idling.
        player.seconds = 5;
        screen.findViewById(R.id.player_next).performClick();
        player.waitPlaying("101");
        player.idle(6);
        // Next from "103" wraps to "101", and 6 s of play, past its 5 s length, completes it and
        // moves on to "102".
        player.waitPlaying("102");
        // Previous, next and completion each refetched the list, giving three refresh successes.
        assertEquals(3, player.sent(MediaService.PLAYER_LIST_REFRESH_SUCCESS));
    }

    @Test
    public void countdownSendsTheLearnRecordWithThePhotoAndTwoMinutesTheIntegral() throws Exception {
        MusicActivity screen = player.open("topic1", 0);
        player.waitPlaying("101");
        // The countdown starts at 60 − 20 = 40 seconds for topic1.
        assertEquals(60 - 20, MusicPlayer.getNeedStudyTime());
        MusicPlayer.setOneKey(screen, true);
        player.idle(41);
        JSONObject record = lastLearnRecord(1);
        // After 41 s the countdown has reached 0. The record holds the 40 s counted and the photo
        // passed to the screen.
        assertEquals("40", record.getString("LearnHour"));
        assertEquals("photo1.png", record.getString("UserPhoto"));
        assertEquals(0, MusicPlayer.getNeedStudyTime());

        MusicPlayer.next();
        player.waitPlaying("102");
        player.idle(80);
        // 80 s on "102" alone sends no integral record. It is only sent when the item is left.
        assertTrue(player.server.getIntegralRecords().isEmpty());
        MusicPlayer.next();
        player.waitFor(() -> player.server.getIntegralRecords().size() == 1);
        assertEquals("task_018", player.server.getIntegralRecords().get(0).getString("TaskCode"));
        // The item is left after 40 + 80 = 120 learned seconds, so one integral record with
        // TaskCode task_018 follows, next to a learn record of 80.
        assertEquals("80", lastLearnRecord(2).getString("LearnHour"));
    }

    @Test
    public void aSwitchedItemResumesAtItsSavedPositionAndIsKeptAsPlaying() throws Exception {
        // Saved positions are seeded for "102" and "103". Only the switch through play(url, index)
        // is expected to use one.
        cache().put("last_played_duration_102", "30000");
        cache().put("last_played_duration_103", "30000");
        player.open("topic1", 0);
        player.waitPlaying("101");
        MusicPlayer.play(url(1), 1);
        player.waitPlaying("102");
        assertEquals(30000, MusicPlayer.getCurrentPosition());
        // The playing item is stored under the key with no topic suffix.
        assertEquals("102", cache().getAsString("Mp3LastPlaying_"));

        MusicPlayer.next();
        player.waitPlaying("103");
        // Next starts "103" at 0 even though a position is cached for it.
        assertEquals(0, MusicPlayer.getCurrentPosition());
    }

    @Test
    public void theItemsTextBecomesTheLyricsAndOnlyLrcTextsAreLrcFiles() throws Exception {
        // Three items with a text URL ending in ".lrc", one ending in ".txt", and one with none,
        // so each lyric case is covered.
        player.serve(new AppServer("{topics:{t:{items:["
                + "{ItemId:'1',ItemSecond:9,ItemMp3UrlV2:'{base}/1.mp3',ItemMp3TextUrl:'{base}/lrc/1.lrc',Lrc:'[00:01.00]one'},"
                + "{ItemId:'2',ItemSecond:9,ItemMp3UrlV2:'{base}/2.mp3',ItemMp3TextUrl:'{base}/lrc/2.txt',Lrc:'two'},"
                + "{ItemId:'3',ItemSecond:9,ItemMp3UrlV2:'{base}/3.mp3'}]}}}"));
        player.open("t", 0);
        player.waitPlaying("1");
        player.idle(1);
        player.waitFor(() -> player.sent(MediaService.LRC_DOWNLOADED) == 1);
        assertEquals("[00:01.00]one", MusicPlayer.getNowLrcContent());
        // The item's Lrc text becomes the lyric, and a ".lrc" text URL marks it as an LRC file.
        assertTrue(MusicPlayer.isLrcFile());

        MusicPlayer.play(url(1), 1);
        player.idle(1);
        player.waitFor(() -> player.sent(MediaService.LRC_DOWNLOADED) == 2);
        assertEquals("two", MusicPlayer.getNowLrcContent());
        // A ".txt" text URL still gives the lyric text, but not an LRC file.
        assertFalse(MusicPlayer.isLrcFile());

        MusicPlayer.play(url(2), 2);
        player.idle(1);
        player.waitFor(() -> player.sent(MediaService.LRC_DOWNLOADED) == 3);
        // An item without text gives an empty lyric, yet LRC_DOWNLOADED is still sent.
        assertEquals("", MusicPlayer.getNowLrcContent());
    }

    @Test
    public void stopSavesReleasesHidesAndSendsAndToggleAndNextBroadcastsAct() throws Exception {
        player.open("topic1", 1);
        player.waitPlaying("102");
        player.idle(60);
        player.app.sendBroadcast(new Intent(MediaService.TOGGLEPAUSE_ACTION));
        player.waitFor(() -> !MusicPlayer.isPlaying());
        player.app.sendBroadcast(new Intent(MediaService.TOGGLEPAUSE_ACTION));
        player.waitFor(MusicPlayer::isPlaying);
        player.app.sendBroadcast(new Intent(MediaService.NEXT_ACTION));
        player.waitPlaying("103");
        // 61 s pass on "103" before stop, so the stored values can be checked as 61000 ms and a
        // learn record of 61 s.
        player.idle(61);

        player.app.sendBroadcast(new Intent(MediaService.STOP_ACTION));
        // Stop releases the player and sends one hidewindow broadcast.
        player.waitFor(() -> !MusicPlayer.playerIsExist());
        assertEquals(1, player.sent("com.ixtavex.ycxf.mp3.hidewindow"));
        assertEquals("61000", cache().getAsString("last_played_duration_103"));
        assertEquals("{\"itemId\":\"103\",\"duration\":\"61000\"}", cache().getAsString("Mp3LastPlayed_topic1"));
        // As in the first player, stop empties the "playing" key but keeps item and position under
        // "played".
        assertEquals("", cache().getAsString("Mp3LastPlaying_topic1"));
        assertEquals("61", lastLearnRecord(2).getString("LearnHour"));
        // The two learned spans, 60 s on "102" and 61 s on "103", add to 121 s, and one integral
        // record follows.
        player.waitFor(() -> player.server.getIntegralRecords().size() == 1);
    }

    @Test
    public void wifiOffPausesAndAsksACallStopsAndRestartsAndAudioFocusActs() throws Exception {
        player.open("topic1", 0);
        player.waitPlaying("101");
        player.app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        // Wifi turning off pauses playback and starts NetworkDialogActivity to ask about mobile
        // data.
        player.waitFor(MusicPlayer::isPause);
        assertEquals(NetworkDialogActivity.class.getName(),
                shadowOf(player.app).getNextStartedActivity().getComponent().getClassName());
        MusicPlayer.start();

        player.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        player.waitFor(() -> !MusicPlayer.isPlaying());
        player.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // A ringing call stops playback, and the call going idle starts it again.
        player.waitFor(MusicPlayer::isPlaying);

        AudioManager audio = (AudioManager) player.app.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        player.waitFor(() -> !MusicPlayer.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        player.waitFor(MusicPlayer::isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        player.waitFor(() -> !MusicPlayer.playerIsExist());
        // Permanent focus loss releases the player and abandons focus with the same listener that
        // was registered.
        assertEquals(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void aCallBeforeAnythingPlaysIsIgnoredAndDestroyReleasesThePlayerAndTheCounting() throws Exception {
        player.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        // A ringing call with no player must be ignored without failing.
        player.idle(1);

        player.open("topic1", 0);
        player.waitPlaying("101");
        VodPlayer vod = player.service.player;
        player.destroyService();
        // Destroying the service stops the player it held.
        assertFalse(vod.isPlaying());
        int need = MusicPlayer.getNeedStudyTime();
        player.idle(5);
        // The countdown no longer runs after destroy: the static needStudyTime keeps its value
        // through 5 s of idling.
        assertEquals(need, MediaService.needStudyTime);
    }

    @Test
    public void anEmptyMp3UrlAnEmptyListAndAFailedRequestAreReported() throws Exception {
        player.serve(new AppServer("{topics:{t:{items:[{ItemId:'1',ItemSecond:9,ItemMp3UrlV2:''},"
                + "{ItemId:'2',ItemSecond:9,ItemMp3UrlV2:'{base}/2.mp3'}]}}}"));
        player.open("t", 0);
        // An empty mp3 URL is reported with PLAYER_MP3_URL_ERROR, and no player is created.
        player.waitFor(() -> player.sent(MediaService.PLAYER_MP3_URL_ERROR) == 1);
        assertFalse(MusicPlayer.playerIsExist());
        MusicPlayer.play(url(1), 1);
        player.waitPlaying("2");
        MusicPlayer.next();
        // Next from item "2" wraps to item "1", whose empty URL is reported a second time.
        player.waitFor(() -> player.sent(MediaService.PLAYER_MP3_URL_ERROR) == 2);

        MusicPlayer.setTopicId(player.app, "none");
        MusicPlayer.loadPlayList();
        // A topic with no items reports PLAYER_LIST_LOAD_FAILED.
        player.waitFor(() -> player.sent(MediaService.PLAYER_LIST_LOAD_FAILED) == 1);
        player.server.stop();
        MusicPlayer.next();
        player.waitFor(() -> player.sent(MediaService.PLAYER_LIST_REFRESH_FAILED) == 1);
        // With the server stopped, the refetch on next fails with PLAYER_LIST_REFRESH_FAILED, and
        // the current item keeps playing.
        assertTrue(MusicPlayer.isPlaying());
    }
}
