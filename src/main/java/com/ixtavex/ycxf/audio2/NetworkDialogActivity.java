/*
 * Shows a mobile-data dialog in its own activity and saves the answer in ACache under
 * MediaService.NETWORK_TIPS. Choosing to continue also reloads the play list when the launch
 * intent asks for ACTION_LOAD_LIST, then starts MusicPlayer. Either button finishes the activity.
 */
package com.ixtavex.ycxf.audio2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.audio2.service.MediaService;
import com.ixtavex.ycxf.audio2.service.MusicPlayer;

/**
 * Asks whether to play over mobile data and keeps the answer in ACache under network_tip. On yes
 * it goes on with what asked, the list reload of PlayListFragment if that asked, and resumes the
 * paused playback.
 */
public class NetworkDialogActivity extends Activity {

    /**
     * Name of the intent extra that tells what the caller wanted done after a yes.
     */
    public static final String DIALOG_INTENT_ACTION = "dialog_intent_action";
    /**
     * Extra value that makes a yes reload the play list before playing.
     */
    public static final String ACTION_LOAD_LIST = "com.ixtavex.ycxf.mp3.load.list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ACache aCache = ACache.get(this);
        // The dialog cannot be cancelled, so the activity only ends through one of the two
        // buttons.
        new AlertDialog.Builder(this)
                .setMessage("当前为移动网络，是否继续播放？")
                .setCancelable(false)
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is stored before anything plays.
                        aCache.put(MediaService.NETWORK_TIPS, MediaService.NETWORK_CAN_MOBILE);
                        // A missing extra gives null, and the check fails, so no reload happens.
                        if (ACTION_LOAD_LIST.equals(getIntent().getStringExtra(DIALOG_INTENT_ACTION))) {
                            MusicPlayer.loadPlayList();
                        }
                        // start() runs after the optional reload, whether or not a reload was
                        // asked for.
                        MusicPlayer.start();
                        finish();
                    }
                })
                .setNegativeButton("暂不播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A no only stores the answer; playback is not started.
                        aCache.put(MediaService.NETWORK_TIPS, MediaService.NETWORK_CANNOT_MOBILE);
                        finish();
                    }
                })
                .show();
    }
}
