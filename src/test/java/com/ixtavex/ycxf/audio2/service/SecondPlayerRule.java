package com.ixtavex.ycxf.audio2.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixtavex.ycxf.server.AppServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The second player's tests' setup: the server stand-in behind MusicPlayer's URL settings, the
 * media info the device gives (each media lasts {@link #seconds}), MediaService bound the way
 * Android binds it, MusicActivity opened with its notification's extras, and waits on the main
 * looper. Resets the static state MediaService and MusicPlayer keep.
 */
public class SecondPlayerRule extends ExternalResource {

    public final Application app = RuntimeEnvironment.getApplication();
    public AppServer server;
    public MediaService service;
    public ActivityController<MusicActivity> screen;
    public int seconds = 600;
    private ServiceController<MediaService> serviceController;

    @Override
    protected void before() throws Exception {
        // These statics outlive a single test, so counts and the bound service are reset before
        // each one.
        MediaService.needStudyTime = 0;
        MediaService.studyTime = 0;
        MediaService.addStudyTime = 0;
        MediaService.studyFinish = false;
        MusicPlayer.mService = null;
        // The lambda reads seconds each time a source is prepared, so changing seconds mid-test
        // affects only media set after the change.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        serve(AppServer.start());
        serviceController = Robolectric.buildService(MediaService.class).create();
        service = serviceController.get();
        Intent bind = new Intent(app, MediaService.class);
        // Binding hands back this instance's binder, so MusicPlayer controls the same MediaService
        // the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
    }

    @Override
    protected void after() {
        // The activity is destroyed first so that it unbinds before the service is destroyed.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        destroyService();
        server.stop();
    }

    /** Destroys MediaService, as Android does once nothing binds or starts it. */
    public void destroyService() {
        if (serviceController != null) {
            serviceController.destroy();
            serviceController = null;
        }
    }

    /**
     * Points MusicPlayer's URL settings at this server (the one before is stopped).
     */
    public void serve(AppServer appServer) {
        if (server != null) {
            server.stop();
        }
        server = appServer;
        MusicPlayer.setItemListUrl(app, server.getBaseUrl() + "/mp3/item/list");
        MusicPlayer.setLearnUrl(app, server.getBaseUrl() + "/mp3/item/learn");
    }

    /**
     * Opens MusicActivity on the topic's item at index, as the notification does for user1, and
     * waits until that item plays.
     */
    public MusicActivity open(String topicId, int index) throws Exception {
        // index is passed as a string extra.
        Intent intent = new Intent(app, MusicActivity.class)
                .putExtra("TopicTitle", "党史学习").putExtra("themeImg", "").putExtra("index", "" + index)
                .putExtra("userId", "user1").putExtra("userName", "张三").putExtra("userPhoto", "photo1.png")
                .putExtra("topicId", topicId).putExtra("PageIndex", 1).putExtra("PageSize", 1000)
                .putExtra("token", "token1").putExtra("psnsapiurl", server.getBaseUrl());
        screen = Robolectric.buildActivity(MusicActivity.class, intent).setup();
        return screen.get();
    }

    /**
     * Runs the main looper (and real time, for the server's answers) until the condition holds.
     */
    public void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds with 10 ms sleeps, roughly 10 s of real time or more, before
        // failing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    public void waitPlaying(String itemId) throws Exception {
        waitFor(() -> MusicPlayer.isPlaying() && itemId.equals(MusicPlayer.getPlayingMp3().getItemId()));
    }

    /**
     * Lets the given seconds of looper time pass.
     */
    public void idle(int secondsToPass) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(secondsToPass));
    }

    /**
     * How often the action was broadcast (the lyric thread broadcasts too, so on a copy).
     */
    public long sent(String action) {
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        return sent.stream().filter(i -> i != null && action.equals(i.getAction())).count();
    }
}
