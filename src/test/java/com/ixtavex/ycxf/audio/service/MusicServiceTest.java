package com.ixtavex.ycxf.audio.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.PlayerRig;
import com.ixtavex.ycxf.audio.PlayingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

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
        PlayingActivity activity = rig.play(rig.playState("topic1", 0));
        rig.awaitPlaying("101");
        assertEquals("第一讲 开天辟地", ((TextView) rig.notificationView().findViewById(R.id.text)).getText().toString());
        assertEquals(R.drawable.note_btn_pause, pauseIcon());
        BitmapDrawable cover = (BitmapDrawable) ((ImageView) rig.notificationView().findViewById(R.id.image)).getDrawable();
        assertEquals(R.drawable.icon, shadowOf(cover.getBitmap()).getCreatedFromResId());

        activity.findViewById(R.id.player_play_pause).performClick();
        rig.startCommands();
        assertEquals(null, rig.playing());
        assertEquals(R.drawable.note_btn_play, pauseIcon());
        rig.app.startService(new Intent(rig.app, MusicService.class).putExtra("action", MusicService.COMPLETE));
        rig.startCommands();
        rig.awaitPlaying("101");

        activity.findViewById(R.id.player_next).performClick();
        rig.startCommands();
        rig.awaitPlaying("102");
        activity.findViewById(R.id.player_previous).performClick();
        activity.findViewById(R.id.player_previous).performClick();
        rig.startCommands();
        rig.awaitPlaying("103");
        assertEquals("第三讲 万里长征", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
        assertEquals("第三讲 万里长征", ((TextView) rig.notificationView().findViewById(R.id.text)).getText().toString());
    }

    private int pauseIcon() {
        return shadowOf(((ImageView) rig.notificationView().findViewById(R.id.iv_pause)).getDrawable()).getCreatedFromResId();
    }
}
