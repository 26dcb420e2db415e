/*
 * Checks PlayListFragment opened from MusicActivity. It shows a header with the queue size and one
 * row per item, with the play marker only on the playing item, and a tapped row plays. When the
 * first load failed, the list opens without its dialog showing, and a later load still plays. The
 * network type is set before the screen opens. On mobile data without a stored leave, a tap pauses
 * playback, closes the list and starts NetworkDialogActivity with the list-load action. Saying yes
 * there resumes playback from the reloaded list.
 */
package com.ixtavex.ycxf.audio2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PlayListFragmentTest {

    @Rule
    public final SecondPlayerRule player = new SecondPlayerRule();

    /**
     * Set by openList or by a test itself, and read by list() to find the fragment.
     */
    private MusicActivity screen;

    /**
     * The active network type is set before the screen opens, so the player sees it when a row is
     * tapped. The method waits for item "101", the fragment's view, and all three rows, so callers
     * can use child views at once.
     */
    private RecyclerView openList(int networkType) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) player.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, networkType, 0, true, NetworkInfo.State.CONNECTED));
        screen = player.open("topic1", 0);
        player.waitPlaying("101");
        screen.findViewById(R.id.player_list).performClick();
        player.waitFor(() -> list() != null && list().getView() != null);
        RecyclerView rows = (RecyclerView) list().getView().findViewById(R.id.play_list);
        player.waitFor(() -> rows.getChildCount() == 3);
        return rows;
    }

    /**
     * Returns null while the fragment is not attached, for example before it opens or after it
     * closes itself.
     */
    private PlayListFragment list() {
        return (PlayListFragment) screen.getSupportFragmentManager().findFragmentByTag(PlayListFragment.TAG);
    }

    @Test
    public void listsTheQueueMarksThePlayingRowAndPlaysATappedRowOnceReloaded() throws Exception {
        RecyclerView rows = openList(ConnectivityManager.TYPE_WIFI);
        // The header shows the queue size, 3 for topic1.
        assertEquals("播放列表（3）", ((TextView) list().getView().findViewById(R.id.play_list_number)).getText().toString());
        assertEquals("第三讲 万里长征", ((TextView) rows.getChildAt(2).findViewById(R.id.play_list_musicname)).getText().toString());
        // Only the row of the playing item, row 0 here, shows the play marker. The others hide it.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.play_state).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.play_state).getVisibility());

        rows.getChildAt(2).performClick();
        // On Wi-Fi a tap on the third row plays item "103".
        player.waitPlaying("103");
    }

    @Test
    public void aListLoadedAfterAnEmptyFirstLoadPlays() throws Exception {
        // Topic "none" has no items, so the first load fails once.
        screen = player.open("none", 0);
        player.waitFor(() -> player.sent(MediaService.PLAYER_LIST_LOAD_FAILED) == 1);
        screen.findViewById(R.id.player_list).performClick();
        // The fragment must open with its dialog not showing even though nothing was loaded.
        player.waitFor(() -> list() != null && list().getView() != null && !list().mDialog.isShowing());
        MusicPlayer.setTopicId(player.app, "topic1");
        MusicPlayer.loadPlayList();
        // After the topic switch, a fresh load plays the first item, "101".
        player.waitPlaying("101");
    }

    @Test
    public void onMobileDataWithoutLeaveATapPausesClosesAndAsks() throws Exception {
        openList(ConnectivityManager.TYPE_MOBILE).getChildAt(2).performClick();
        // On mobile data with no stored answer, the tap closes the list, so list() turns null, and
        // playback stops.
        player.waitFor(() -> list() == null);
        assertFalse(MusicPlayer.isPlaying());
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(NetworkDialogActivity.class.getName(), asked.getComponent().getClassName());
        // The dialog is started with the list-load action, so a yes reloads the list rather than
        // only resuming.
        assertEquals("com.ixtavex.ycxf.mp3.load.list", asked.getStringExtra("dialog_intent_action"));

        Robolectric.buildActivity(NetworkDialogActivity.class, asked).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the yes, the reloaded list plays from "101".
        player.waitPlaying("101");
    }
}
