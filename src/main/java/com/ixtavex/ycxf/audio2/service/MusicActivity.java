/*
 * Runs the second player. The launch extras are stored through MusicPlayer, MediaService is bound,
 * and the play list is loaded on connect and again on each new intent. The first
 * PLAYER_LIST_LOAD_SUCCESS after a set of extras plays the item at their index. Every broadcast
 * the receiver gets updates the title from the playing item. The receiver is registered before
 * binding and unregistered along with the unbind in onDestroy.
 */
package com.ixtavex.ycxf.audio2.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.entity.Mp3Item;
import com.ixtavex.ycxf.audio2.PlayListFragment;

import java.util.List;

/**
 * The second player's screen and the target of MediaService's notification. It stores the play
 * state of its extras through MusicPlayer, binds MediaService, loads the list and plays the item
 * at index once the list has loaded.
 */
public class MusicActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Returned by bindToService and needed to unbind in onDestroy.
     */
    private MusicPlayer.ServiceToken token;
    private TextView titleView;
    /**
     * Position from the last extras; it is played once the list has loaded.
     */
    private int index;
    /**
     * True from readExtras until the next list-load broadcast, so only the first load after new
     * extras starts playback.
     */
    private boolean playOnLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        titleView = (TextView) findViewById(R.id.player_title);
        findViewById(R.id.player_previous).setOnClickListener(this);
        findViewById(R.id.player_play_pause).setOnClickListener(this);
        findViewById(R.id.player_next).setOnClickListener(this);
        findViewById(R.id.player_list).setOnClickListener(this);
        // Registered before binding, so a load broadcast that follows the connection is not
        // missed.
        IntentFilter filter = new IntentFilter(MediaService.PLAYER_LIST_LOAD_SUCCESS);
        filter.addAction(MediaService.PLAYER_PREPARED);
        registerReceiver(playerReceiver, filter);
        readExtras(getIntent());
        token = MusicPlayer.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The list is loaded once the service is connected.
                MusicPlayer.loadPlayList();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new launch stores its extras and reloads the list, which then plays its index.
        readExtras(intent);
        MusicPlayer.loadPlayList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(playerReceiver);
        MusicPlayer.unbindFromService(token);
    }

    private void readExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        // Without extras, playOnLoad is left as it was and the next load plays nothing new.
        if (extras == null) {
            return;
        }
        MusicPlayer.setTopicTitle(this, extras.getString("TopicTitle", ""));
        MusicPlayer.setTopicThemeImgUrl(this, extras.getString("themeImg", ""));
        MusicPlayer.setUserId(this, extras.getString("userId", ""));
        MusicPlayer.setUserName(this, extras.getString("userName", ""));
        MusicPlayer.setUserPhoto(this, extras.getString("userPhoto", ""));
        MusicPlayer.setTopicId(this, extras.getString("topicId", ""));
        MusicPlayer.setOrderType(this, extras.getString("orderType", ""));
        MusicPlayer.setPageIndex(this, extras.getInt("PageIndex", 1));
        MusicPlayer.setPageSize(this, extras.getInt("PageSize", 1000));
        MusicPlayer.setUserToken(this, extras.getString("token", ""));
        MusicPlayer.setPsnsapiurl(this, extras.getString("psnsapiurl", ""));
        // The index arrives as a string, so "2" gives 2; text that is not a number throws
        // NumberFormatException.
        index = Integer.parseInt(extras.getString("index", "0"));
        titleView.setText(extras.getString("TopicTitle", ""));
        playOnLoad = true;
    }

    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MediaService.PLAYER_LIST_LOAD_SUCCESS.equals(intent.getAction())) {
                if (!playOnLoad) {
                    return;
                }
                // Cleared before playing, so later reloads, such as from the list dialog, do not
                // restart playback.
                playOnLoad = false;
                List<Mp3Item> list = MusicPlayer.getPlayList();
                // An index past the end of the loaded list plays nothing.
                if (index < list.size()) {
                    MusicPlayer.play(list.get(index).getItemMp3UrlV2(), index);
                }
            }
            // Runs for both actions, so PLAYER_PREPARED also refreshes the title.
            Mp3Item item = MusicPlayer.getPlayingMp3();
            if (item != null) {
                titleView.setText(item.getItemTitle());
            }
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.player_play_pause) {
            MusicPlayer.playOrPause();
        } else if (id == R.id.player_previous) {
            MusicPlayer.prev();
        } else if (id == R.id.player_next) {
            MusicPlayer.next();
        } else if (id == R.id.player_list) {
            new PlayListFragment().show(getSupportFragmentManager(), PlayListFragment.TAG);
        }
    }
}
