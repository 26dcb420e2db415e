/*
 * Checks that NetworkDialogActivity stores the user's answer about mobile data in ACache under
 * "network_tip" and acts on it. With no action extra, a yes resumes paused playback. With the
 * list-load action, a yes triggers one more list load, and a no leaves playback paused.
 */
package com.ixtavex.ycxf.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.audio2.service.MediaService;
import com.ixtavex.ycxf.audio2.service.MusicPlayer;
import com.ixtavex.ycxf.audio2.service.SecondPlayerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkDialogActivityTest {

    @Rule
    public final SecondPlayerRule player = new SecondPlayerRule();

    /**
     * Opens the dialog activity with the given action extra and clicks the button. It waits until
     * the activity finishes, then returns the stored answer. A null action means the dialog was
     * not raised by a list load.
     */
    private String answer(String action, int button) throws Exception {
        Intent intent = new Intent(player.app, NetworkDialogActivity.class).putExtra("dialog_intent_action", action);
        NetworkDialogActivity dialog = Robolectric.buildActivity(NetworkDialogActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        player.waitFor(dialog::isFinishing);
        return ACache.get(player.app).getAsString("network_tip");
    }

    @Test
    public void storesTheAnswerAndOnYesGoesOnWithWhatAsked() throws Exception {
        player.open("topic1", 0);
        player.waitPlaying("101");
        // Pauses first, so a resumed playback can be credited to the dialog's answer.
        MusicPlayer.playOrPause();

        assertEquals("can_mobile", answer(null, DialogInterface.BUTTON_POSITIVE));
        player.waitFor(MusicPlayer::isPlaying);

        long loads = player.sent(MediaService.PLAYER_LIST_LOAD_SUCCESS);
        answer("com.ixtavex.ycxf.mp3.load.list", DialogInterface.BUTTON_POSITIVE);
        // The load.list action makes a yes reload the list, and PLAYER_LIST_LOAD_SUCCESS must be
        // sent exactly once more.
        player.waitFor(() -> player.sent(MediaService.PLAYER_LIST_LOAD_SUCCESS) == loads + 1);

        MusicPlayer.playOrPause();
        assertEquals("can_not_mobile", answer(null, DialogInterface.BUTTON_NEGATIVE));
        // One second of looper time passes to show that a no does not restart playback.
        player.idle(1);
        assertTrue(MusicPlayer.isPause());
    }
}
