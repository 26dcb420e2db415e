/*
 * Plays a topic's mp3 list through the first player. On creation and on each new launch intent,
 * the intent's extras are copied into the shared MusicUtil and MusicService is started with BEGIN.
 * The buttons first move the position in MusicUtil and then send MusicService the matching action.
 * A mobile-data dialog stores the user's answer in preferences and, when playback was about to go
 * on, broadcasts NEXT_ACTION. EventBus and the network-tip receiver are registered in onCreate
 * before the first begin() and unregistered in onDestroy.
 */
package com.ixtavex.ycxf.audio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.entity.Mp3Event;
import com.ixtavex.ycxf.audio.entity.Mp3Item;
import com.ixtavex.ycxf.audio.service.MusicService;
import com.ixtavex.ycxf.h5plusplugin.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The first player's screen, also reached as audio.MusicActivity from the notification. It hands
 * the play state of its extras to MusicUtil and starts MusicService with BEGIN.
 */
public class PlayingActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The shared MusicUtil instance; begin() writes every play-state field into it before it sends
     * BEGIN.
     */
    private MusicUtil musicUtil;
    private TextView titleView;
    /**
     * Kept so askNetwork() can tell whether its dialog is still on screen and not open a second
     * one.
     */
    private AlertDialog networkDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        titleView = (TextView) findViewById(R.id.player_title);
        findViewById(R.id.player_previous).setOnClickListener(this);
        findViewById(R.id.player_play_pause).setOnClickListener(this);
        findViewById(R.id.player_next).setOnClickListener(this);
        findViewById(R.id.player_list).setOnClickListener(this);
        musicUtil = MusicUtil.getInstance();
        // Both registrations come before begin(), so a LoadEvent or network tip that follows the
        // BEGIN start already finds this screen listening.
        EventBus.getDefault().register(this);
        registerReceiver(networkTipsReceiver, new IntentFilter(MusicService.NEXT_ACTION_NETWORK_SHOULD_TIP));
        begin(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent() return the latest launch rather than the
        // first one.
        setIntent(intent);
        begin(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkTipsReceiver);
        EventBus.getDefault().unregister(this);
    }

    private void begin(Intent intent) {
        Bundle extras = intent.getExtras();
        // An intent without extras leaves MusicUtil and the running service untouched.
        if (extras != null) {
            musicUtil.setmContext(getApplicationContext());
            // A missing list gives "[]", which parses to an empty list.
            musicUtil.setList(JSONArray.parseArray(extras.getString("list", "[]"), Mp3Item.class));
            // The index arrives as a string, so "3" gives position 3; text that is not a number
            // throws NumberFormatException.
            musicUtil.setSourcePosition(Integer.parseInt(extras.getString("index", "0")));
            musicUtil.setUserId(extras.getString(MusicUtil.USER_ID, ""));
            musicUtil.setUserName(extras.getString(MusicUtil.USER_NAME, ""));
            musicUtil.setUserPhoto(extras.getString(MusicUtil.USER_PHOTO, ""));
            musicUtil.setTopicId(extras.getString(MusicUtil.TOPIC_ID, ""));
            musicUtil.setTopicTitle(extras.getString("TopicTitle", ""));
            musicUtil.setOrderType(extras.getString(MusicUtil.ORDER_TYPE, ""));
            // Missing paging extras default to page 1 with 1000 items a page.
            musicUtil.setPageIndex(extras.getInt("PageIndex", 1));
            musicUtil.setPageSize(extras.getInt("PageSize", 1000));
            musicUtil.setTopicThemeImgUrl(extras.getString("themeImg", ""));
            titleView.setText(extras.getString("TopicTitle", ""));
            // BEGIN is sent only after every field above has been set.
            startMusicService(MusicService.BEGIN);
            // With play_next the dialog is shown with playNext true, so choosing to continue also
            // broadcasts NEXT_ACTION.
            if (extras.getBoolean("play_next")) {
                askNetwork(true);
            }
        }
    }

    private void startMusicService(String action) {
        Intent intent = new Intent(this, MusicService.class);
        intent.putExtra("action", action);
        startService(intent);
    }

    /**
     * Asks whether to play over mobile data; with playNext a yes also plays the next item.
     */
    private void askNetwork(final boolean playNext) {
        // Returns while the earlier dialog is still showing, so repeated tips open one dialog.
        if (networkDialog != null && networkDialog.isShowing()) {
            return;
        }
        networkDialog = new AlertDialog.Builder(this)
                .setMessage("当前为移动网络，是否继续播放？")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the answer as an int preference under NETWORK_TIPS.
                        PreferenceUtils.setPrefInt(PlayingActivity.this, MusicUtil.NETWORK_TIPS, MusicUtil.NETWORK_CAN_MOBILE);
                        if (playNext) {
                            sendBroadcast(new Intent(MusicService.NEXT_ACTION));
                        }
                    }
                })
                .setNegativeButton("暂不播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtils.setPrefInt(PlayingActivity.this, MusicUtil.NETWORK_TIPS, MusicUtil.NETWORK_CANNOT_MOBILE);
                    }
                })
                .show();
    }

    /**
     * Answers NEXT_ACTION_NETWORK_SHOULD_TIP with a dialog that only records the answer and does
     * not start the next item.
     */
    private final BroadcastReceiver networkTipsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            askNetwork(false);
        }
    };

    /**
     * A loaded item shows its title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadEvent(Mp3Event.LoadEvent event) {
        // An item with an empty title leaves the topic title from begin() in place.
        Mp3Item item = musicUtil.getPlayingMp3();
        if (item != null && !TextUtils.isEmpty(item.getItemTitle())) {
            titleView.setText(item.getItemTitle());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.player_play_pause) {
            startMusicService(MusicService.PLAYORPAUSE);
        } else if (id == R.id.player_previous) {
            // The position in MusicUtil moves first, so the service is started after the new
            // position is in place.
            musicUtil.pre();
            startMusicService(MusicService.PREVIOUSMUSIC);
        } else if (id == R.id.player_next) {
            musicUtil.next();
            startMusicService(MusicService.NEXTMUSIC);
        } else if (id == R.id.player_list) {
            // Opens the queue as a dialog fragment tagged "queue".
            new PlayQueueFragment().show(getSupportFragmentManager(), "queue");
        }
    }
}
