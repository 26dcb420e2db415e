/*
 * Drives CachePlugin through PageWebview as a page would. It checks the JSON text each action
 * answers to callback "cb", along with its side effects: the WebView cache folder emptied, a
 * topic's saved last-played entry dropped, stop broadcasts sent, and the playing id given only
 * while MusicPlayer holds a service. MusicPlayer.mService is a static shared by every test, so
 * dropPlayer clears it after each one.
 */
package com.ixtavex.ycxf.h5plusplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.audio2.service.MusicPlayer;
import com.ixtavex.ycxf.audio2.service.PlayerAidlInterface;

import java.io.File;
import java.lang.reflect.Proxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachePluginTest {

    private final PageWebview page = new PageWebview(Robolectric.setupActivity(Activity.class));
    private final CachePlugin cache = new CachePlugin();

    /**
     * Without this reset, the proxy set in getMp3Playing_givesTheIdOnlyWhileMusicPlayerHasAPlayer
     * could make other tests see a player.
     */
    @After
    public void dropPlayer() {
        MusicPlayer.mService = null;
    }

    @Test
    public void clearsTheCaches_stopsThePlayer_andGivesTheTopicsLastPlayed() throws Exception {
        File webviewCache = new File(page.activity.getCacheDir(), "org.chromium.android_webview");
        webviewCache.mkdirs();
        assertTrue(new File(webviewCache, "data_1").createNewFile());
        ACache.get(page.activity).put("Mp3LastPlayed_topic1", new JSONObject().put("itemId", 101));

        String cleared = page.call(cache, "clearCache");
        // clearCache may answer after call has returned, so this polls up to 100 times, 10 ms
        // apart (about one second), and answer idles the main looper on each try.
        for (int i = 0; cleared == null && i < 100; i++) {
            Thread.sleep(10);
            cleared = page.answer();
        }
        assertEquals("[]", cleared);
        assertEquals(0, webviewCache.list().length);
        assertEquals("{\"itemId\":101}", page.call(cache, "getMp3LastPlayed", "topic1"));
        assertEquals("[]", page.call(cache, "clearMp3Cache"));
        assertEquals("{}", page.call(cache, "getMp3LastPlayed", "topic1"));
        assertEquals("[]", page.call(cache, "clearMp3CacheExit"));
        assertEquals("[]", page.call(cache, "mp3Exit"));
        int stops = 0;
        for (Intent sent : shadowOf(page.activity.getApplication()).getBroadcastIntents()) {
            stops += "com.ixtavex.ycxf.mp3.stop".equals(sent.getAction()) ? 1 : 0;
        }
        // Across all the actions above, exactly two stop broadcasts are expected.
        assertEquals(2, stops);
    }

    @Test
    public void getMp3Playing_givesTheIdOnlyWhileMusicPlayerHasAPlayer() {
        ACache.get(page.activity).put("Mp3LastPlaying_", "102");
        // The id is saved but MusicPlayer.mService is null, so the answer is an array holding an
        // empty string.
        assertEquals("[\"\"]", page.call(cache, "getMp3Playing"));
        // A proxy whose every method returns true serves as the player service; only its presence
        // matters here.
        MusicPlayer.mService = (PlayerAidlInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlayerAidlInterface.class}, (player, method, args) -> true);
        assertEquals("[\"102\"]", page.call(cache, "getMp3Playing"));
    }
}
