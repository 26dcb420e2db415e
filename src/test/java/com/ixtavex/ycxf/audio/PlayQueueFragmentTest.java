/*
 * Opens the first player's queue fragment from the player screen and checks the row count in its
 * title and the marker on the playing row. It then checks that a tap plays that row, and that on
 * mobile data a tap closes the queue and broadcasts the network-tip action. Refusing in the dialog
 * that follows keeps the current item playing.
 */
package com.ixtavex.ycxf.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.service.MusicService;
import com.ixtavex.ycxf.h5plusplugin.PreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayQueueFragmentTest {

    private PlayerRig rig;

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void queueMarksThePlayingRowATapPlaysItsRowAndOnMobileDataItClosesAndAsks() throws Exception {
        rig = new PlayerRig(null);
        PlayingActivity activity = rig.play(rig.playState("topic1", 0));
        rig.awaitPlaying("101");
        activity.findViewById(R.id.player_list).performClick();
        // Running the looper lets the transaction that adds the queue under the tag "queue"
        // complete.
        rig.run(20);
        PlayQueueFragment queue = (PlayQueueFragment) activity.getSupportFragmentManager().findFragmentByTag("queue");
        RecyclerView rows = queue.getView().findViewById(R.id.play_list);
        // Rows appear only once the list is bound, so the test waits for all three.
        rig.await(() -> rows.getChildCount() == 3);
        assertEquals("播放列表（3）", ((TextView) queue.getView().findViewById(R.id.play_list_number)).getText().toString());
        assertEquals(1, rows.getItemDecorationCount());
        // Row 0 is 101, the playing item, so only its play_state marker shows.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.play_state).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.play_state).getVisibility());

        rows.getChildAt(2).performClick();
        rig.awaitPlaying("103");
        // The marker moves to row 2 only after the queue refreshes, hence the wait.
        rig.await(() -> rows.getChildAt(2).findViewById(R.id.play_state).getVisibility() == View.VISIBLE);

        rig.network(ConnectivityManager.TYPE_MOBILE);
        rows.getChildAt(1).performClick();
        rig.run(20);
        // The fragment may still be in its removal transaction, so either state counts as closed.
        assertTrue(queue.isRemoving() || !queue.isAdded());
        assertTrue(shadowOf(rig.app).getBroadcastIntents().stream()
                .anyMatch(intent -> MusicService.NEXT_ACTION_NETWORK_SHOULD_TIP.equals(intent.getAction())));
        // The negative button stores NETWORK_CANNOT_MOBILE, and 103 keeps playing instead of the
        // tapped 102.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        rig.run(20);
        assertEquals(MusicUtil.NETWORK_CANNOT_MOBILE, PreferenceUtils.getPrefInt(rig.app, MusicUtil.NETWORK_TIPS, 0));
        assertEquals("103", rig.playing());
    }
}
