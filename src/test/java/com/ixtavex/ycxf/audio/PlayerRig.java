package com.ixtavex.ycxf.audio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.ixtavex.ycxf.audio.service.MusicService;
import com.ixtavex.ycxf.http.HttpClient;
import com.ixtavex.ycxf.server.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The first player's tests' setup: the server stand-in, the device's media info, the activities
 * and the service the app starts, and the waits on the main looper beside the player's threads.
 */
public class PlayerRig {

    /** Length of every item's media, and the buffering the device reports at its start. */
    public int mediaMillis = 600000, buffered = 100;
    public final Application app = RuntimeEnvironment.getApplication();
    public final AppServer server;
    public MusicService service;
    private ServiceController<MusicService> serviceController;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Rises from 1 across the service's life, one step per start command.
     */
    private int startId;

    public PlayerRig(String data) throws Exception {
        // null uses the server's default data. Otherwise the given data is served.
        server = data == null ? AppServer.start() : new AppServer(data);
        // This URL is static, so each rig overwrites it for the whole process.
        MusicService.MIC_BASE_COMMON_URL = server.getBaseUrl();
        // mediaMillis is read when a source is prepared, so set it before play().
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            MediaInfo info = new MediaInfo(mediaMillis, 0);
            // 1 ms into playback, the player's own buffering listener, read from MediaPlayer's
            // field, gets the percentage in buffered.
            info.scheduleEventAtOffset(1, (player, shadow) -> ((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers
                    .getField(player, "mOnBufferingUpdateListener")).onBufferingUpdate(player, buffered));
            return info;
        });
        // Starts on Wi-Fi, so completion and taps do not ask about mobile data.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The play state the notification carries: the topic's list as the server gives it. */
    public Intent playState(String topicId, int index) throws Exception {
        // A real HTTP request to the server. index must lie within the returned list, or
        // getJSONObject throws.
        String list = JSON.parseObject(HttpClient.getResposeString(server.getBaseUrl() + MusicService.ITEM_LIST_URL
                + "?topicId=" + topicId + "&userId=user1")).getString("Data");
        // index is a String extra, while PageIndex and PageSize are ints.
        return new Intent().setClassName(app, "com.ixtavex.ycxf.audio.MusicActivity")
                .putExtra("TopicTitle", JSON.parseArray(list).getJSONObject(index).getString("ItemTitle"))
                .putExtra("themeImg", "").putExtra("index", "" + index).putExtra("list", list)
                .putExtra("userId", "user1").putExtra("userName", "User One").putExtra("userPhoto", "")
                .putExtra("topicId", topicId).putExtra("orderType", "").putExtra("PageIndex", 1)
                .putExtra("PageSize", 1000);
    }

    public <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the activity is showing on return.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Kept so close() can end each one.
        activities.add(controller);
        return controller.get();
    }

    /** Opens the player's screen and runs the start commands it sends. */
    public PlayingActivity play(Intent intent) {
        PlayingActivity activity = open(PlayingActivity.class, intent);
        startCommands();
        return activity;
    }

    /** Hands the start commands sent so far to MusicService, created at the first. */
    public MusicService startCommands() {
        Intent intent;
        // Drains the started-service queue. The service is created once, at the first intent, and
        // every intent, that one included, goes to the same instance.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                serviceController = Robolectric.buildService(MusicService.class, intent).create();
                service = serviceController.get();
            }
            service.onStartCommand(intent, 0, ++startId);
        }
        return service;
    }

    public void network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    public MusicUtil music() {
        return MusicUtil.getInstance();
    }

    /** The item playing, null when none plays. */
    public String playing() {
        MusicUtil music = music();
        // A paused item counts as none.
        return music.getPlayingMp3() != null && music.getMediaPlayer().isPlaying()
                ? music.getPlayingMp3().getItemId() : null;
    }

    /** Waits until the given item plays. */
    public void awaitPlaying(String itemId) {
        await(() -> itemId.equals(playing()));
    }

    /** The notification's view as the status bar shows it. */
    public View notificationView() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1000 is the notification id read here. When nothing has been posted under it,
        // getNotification gives null and this throws.
        return shadowOf(manager).getNotification(1000).contentView.apply(app, new FrameLayout(app));
    }

    /** Runs the main looper beside the player's threads, its clock with the real one, until the condition holds. */
    public void await(BooleanSupplier condition) {
        // 15 s of real time, then the wait fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            run(20);
        }
    }

    /** Plays the item to its end. */
    public void complete() {
        // Moves the looper clock through the whole media length in one step, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(mediaMillis));
    }

    public void run(long millis) {
        // Steps of 20 ms, so the total rounds up: run(50) takes 3 steps, 60 ms.
        for (long time = 0; time < millis; time += 20) {
            try {
                // The real sleep lets the player's own threads progress, and the looper then
                // advances by the same time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Ends what the test started; MusicUtil is a singleton with static state. */
    public void close() {
        for (ActivityController<?> controller : activities) {
            // The lifecycle calls run in this order for every activity opened through open().
            controller.pause().stop().destroy();
        }
        if (serviceController != null) {
            serviceController.destroy();
        }
        music().clean();
        // Clearing the singleton after clean() makes the next getInstance() build a fresh
        // MusicUtil.
        ReflectionHelpers.setStaticField(MusicUtil.class, "musicUtils", null);
        // Stopped last, after the service and the player have sent whatever they send on destroy.
        server.stop();
    }
}
