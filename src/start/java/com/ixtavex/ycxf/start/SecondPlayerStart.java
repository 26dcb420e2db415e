package com.ixtavex.ycxf.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio2.service.MediaService;
import com.ixtavex.ycxf.audio2.service.MusicActivity;
import com.ixtavex.ycxf.audio2.service.MusicPlayer;
import com.ixtavex.ycxf.audio2.service.SecondPlayerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start of the second audio player: the app in Robolectric against the server
 * stand-in on this machine (MusicPlayer's URL settings point at it), MediaService bound as Android
 * binds it, and audio2.service.MusicActivity opened with the extras its notification carries for
 * the sample topic. Run with {@code mvn -q test -Dtest=SecondPlayerStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondPlayerStart {

    @Rule
    public final SecondPlayerRule player = new SecondPlayerRule();

    @Test
    public void start() throws Exception {
        MusicActivity activity = player.open("topic1", 0);
        // "101" is topic1's first item, the one index 0 opens.
        player.waitPlaying("101");
        // Two minutes of play: the study countdown (60 s less user1's 20 s) ends and sends the
        // learn record; the integral task has counted its 120 s.
        player.idle(125);
        System.out.println("title:        " + ((TextView) activity.findViewById(R.id.player_title)).getText());
        System.out.println("playing:      " + (MusicPlayer.isPlaying() ? "yes, " : "no, ")
                + MusicPlayer.getPlayingMp3().getItemId() + " at " + MusicPlayer.getCurrentPosition() / 1000
                + " s, study time left " + MusicPlayer.getNeedStudyTime() + " s");
        // Read from the service's foreground notification rather than NotificationManager's list.
        Notification notification = shadowOf(player.service).getLastForegroundNotification();
        // Inflates the RemoteViews into real views so their text can be read. No parent is needed.
        View notificationView = notification.contentView.apply(player.app, null);
        System.out.println("notification: " + ((TextView) notificationView.findViewById(R.id.title)).getText()
                + " | " + ((TextView) notificationView.findViewById(R.id.text)).getText());

        System.out.println("screenshot:   " + Screenshot.save(activity, "second-player").getAbsolutePath());

        // The notification's stop button: the play state is saved, the player released, and the
        // integral task is sent.
        player.app.sendBroadcast(new Intent(MediaService.STOP_ACTION));
        // Waits on the integral records, not the learn records: the learn record was already sent
        // when the countdown ended during the idle above.
        player.waitFor(() -> !player.server.getIntegralRecords().isEmpty());
        System.out.println("learn records the server received:    " + player.server.getLearnRecords());
        System.out.println("integral records the server received: " + player.server.getIntegralRecords());
    }
}
