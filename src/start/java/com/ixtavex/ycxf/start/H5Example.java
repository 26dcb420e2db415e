package com.ixtavex.ycxf.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixtavex.ycxf.h5plusplugin.BadgePlugin;
import com.ixtavex.ycxf.h5plusplugin.CachePlugin;
import com.ixtavex.ycxf.h5plusplugin.LogPlugin;
import com.ixtavex.ycxf.h5plusplugin.PermissionPlugin;
import com.ixtavex.ycxf.h5plusplugin.QRScanPlugin;
import com.ixtavex.ycxf.h5plusplugin.SHWAnalyticsPlugin;
import com.ixtavex.ycxf.h5plusplugin.SharePrefrencePlugin;

import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's example of the H5+ plugins: it does the runtime's part only. A page's activity, the
 * page's webview around it, each plugin's actions called by name with [callbackId, ...], and every
 * callback the page gets printed. Run: mvn -q test -Dtest=H5Example
 */
@RunWith(RobolectricTestRunner.class)
public class H5Example {

    /**
     * Makes each call's id fresh: cb1, cb2, and so on.
     */
    private int callbackIds;
    /**
     * Ids that have had at least one callback. call() polls this to stop waiting.
     */
    private final Set<String> answered = new HashSet<>();

    @Test
    public void callEachPlugin() throws Exception {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        IWebview webview = new IWebview() {
            public IFrameView obtainFrameView() {
                // Both nested objects lead back to this activity, so a plugin that reaches the
                // activity through the frame view gets this one.
                return () -> () -> activity;
            }

            public Context getContext() {
                return activity;
            }

            // The id is recorded before printing. keepCallback is ignored, so a second answer on
            // the same id is just printed again.
            public void onCallback(String callbackId, Object message, int status, boolean keepCallback) {
                answered.add(callbackId);
                System.out.println("    callback " + callbackId + (status == JSUtil.OK ? " OK " : " ERROR ") + message);
            }
        };
        call(new BadgePlugin(), "setBadgeCount", webview, "3");
        CachePlugin cache = new CachePlugin();
        // These actions take nothing but the callback id.
        for (String action : new String[] {"clearCache", "clearMp3Cache", "getMp3Playing", "clearMp3CacheExit", "mp3Exit"}) {
            call(cache, action, webview);
        }
        call(cache, "getMp3LastPlayed", webview, "topic1");
        call(new LogPlugin(), "d", webview, "page", "loaded");
        call(new PermissionPlugin(), "request", webview, Manifest.permission.CAMERA);
        // This may not answer under the test, so call() gives up after about 1 s and goes on.
        call(new QRScanPlugin(), "scan", webview);
        call(new SHWAnalyticsPlugin(), "submit", webview, "listen", new JSONObject().put("userid", "user1"));
        SharePrefrencePlugin preferences = new SharePrefrencePlugin();
        call(preferences, "saveItem", webview, "token", "abc");
        call(preferences, "getItem", webview, "token", "none");
        // The second value goes in as the default, as with getItem above.
        call(preferences, "getPushExtra", webview, "type", "none");
        for (String action : new String[] {"getType1Extra", "getType2Extra", "getType3Extra", "clearPushExtra"}) {
            call(preferences, action, webview);
        }
    }

    /**
     * What the runtime does for a page's call: the plugin's action by name, then the main loop runs
     * until the answer comes, for at most 1 s (an answer may come from a plugin's own thread, and
     * scan answers only once the camera shows a code).
     */
    private void call(StandardFeature plugin, String action, IWebview webview, Object... args) throws Exception {
        // Pre-increment: the first id is "cb1".
        String callbackId = "cb" + ++callbackIds;
        // The callback id is always element 0, and the plugin's arguments follow in order.
        JSONArray array = new JSONArray().put(callbackId);
        for (Object arg : args) {
            array.put(arg);
        }
        System.out.println(plugin.getClass().getSimpleName() + "." + action + " " + array);
        plugin.execute(action, webview, array);
        // Runs the main-thread work already posted, so an answer posted during execute counts
        // before any sleep.
        shadowOf(Looper.getMainLooper()).idle();
        // At most 100 waits of 10 ms, about 1 s. A missing answer is not an error; the next call
        // simply follows.
        for (int i = 0; !answered.contains(callbackId) && i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
