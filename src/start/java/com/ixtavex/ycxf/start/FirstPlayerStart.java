package com.ixtavex.ycxf.start;

import android.content.Intent;
import android.widget.TextView;

import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.PlayerRig;
import com.ixtavex.ycxf.audio.PlayingActivity;
import com.ixtavex.ycxf.audio.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start of the first audio player: the app in Robolectric against the server
 * stand-in on this machine, opened with the play state the notification carries for the sample
 * topic. Run with {@code mvn -q test -Dtest=FirstPlayerStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstPlayerStart {

    @Test
    public void start() throws Exception {
        // null data starts the server with its default data, which holds topic1.
        PlayerRig rig = new PlayerRig(null);
        try {
            PlayingActivity activity = rig.play(rig.playState("topic1", 0));
            // Five seconds of real and looper time, so the item loads and plays before anything is
            // printed.
            rig.run(5000);
            System.out.println("title:        " + ((TextView) activity.findViewById(R.id.player_title)).getText());
            System.out.println("playing:      " + (rig.music().getMediaPlayer().isPlaying() ? "yes, " : "no, ")
                    + rig.music().getPlayingMp3().getItemId() + " at "
                    + rig.music().getMediaPlayer().getCurrentPosition() / 1000 + " s");
            System.out.println("notification: "
                    + ((TextView) rig.notificationView().findViewById(R.id.title)).getText() + " | "
                    + ((TextView) rig.notificationView().findViewById(R.id.text)).getText());

            // This only draws real pixels because of @GraphicsMode(NATIVE) on the class.
            System.out.println("screenshot:   " + Screenshot.save(activity, "first-player").getAbsolutePath());

            // The notification's stop button: the player is cleaned up and sends the learn record.
            rig.app.sendBroadcast(new Intent(MusicService.STOP_ACTION));
            // The learn record arrives from the player's own thread. This waits at most 15 s.
            rig.await(() -> !rig.server.getLearnRecords().isEmpty());
            System.out.println("learn records the server received: " + rig.server.getLearnRecords());
        } finally {
            // Resets MusicUtil's static singleton and stops the server, even when the run fails.
            rig.close();
        }
    }
}
