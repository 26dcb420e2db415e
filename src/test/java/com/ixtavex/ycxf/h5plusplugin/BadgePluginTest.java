/*
 * Checks that BadgePlugin, called through PageWebview, answers with the count it was given and
 * passes that count to the launcher. The launcher's main activity is registered first because its
 * class name goes into the badge data. On a plain device the count goes out as a
 * BADGE_COUNT_UPDATE broadcast to a registered receiver. With the manufacturer set, a launcher
 * content provider gets the package, class and number through "change_badge". A count that is not
 * a number gets the same answer but reaches no provider.
 */
package com.ixtavex.ycxf.h5plusplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BadgePluginTest {

    /** The Huawei launcher's badge provider: keeps the last change_badge extras. */
    public static class HuaweiLauncher extends ContentProvider {
        /**
         * Holds the extras of the last "change_badge" call, and is null after any other method.
         */
        Bundle badge;
        public Bundle call(String method, String arg, Bundle extras) {
            badge = "change_badge".equals(method) ? extras : null;
            return null;
        }
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * A new page and activity are built for each test, since JUnit creates one instance per test
     * method.
     */
    private final PageWebview page = new PageWebview(Robolectric.setupActivity(Activity.class));
    private final ShadowPackageManager packages = shadowOf(page.activity.getPackageManager());

    /** The device knows the app's launcher activity, the runtime's entry. */
    private void installEntry() {
        ComponentName entry = new ComponentName(page.activity, "io.dcloud.PandoraEntry");
        packages.addActivityIfNotPresent(entry);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(entry, filter);
    }

    @Test
    public void setBadgeCount_givesTheCountToShortcutBadger() {
        installEntry();
        ComponentName home = new ComponentName("com.android.launcher3", "com.android.launcher3.BadgeReceiver");
        packages.addReceiverIfNotPresent(home);
        // A receiver for BADGE_COUNT_UPDATE is installed, so the count is sent as that broadcast.
        packages.addIntentFilterForReceiver(home, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        assertEquals("[\"设置的角标数字是：5\"]", page.call(new BadgePlugin(), "setBadgeCount", "5"));
        List<Intent> sent = shadowOf(page.activity.getApplication()).getBroadcastIntents();
        // The newest broadcast is taken, since others may have been sent earlier.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE 5 io.dcloud.PandoraEntry", badge.getAction() + " "
                + badge.getIntExtra("badge_count", -1) + " " + badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void onHuawei_theLauncherProviderGetsTheCount_andACountNotANumberIsAnsweredOkUnchanged() {
        installEntry();
        ShadowBuild.setManufacturer("HUAWEI");
        // The provider is registered under the launcher settings authority that is queried once
        // the manufacturer is set.
        HuaweiLauncher launcher = Robolectric.setupContentProvider(HuaweiLauncher.class, "com.huawei.android.launcher.settings");
        page.call(new BadgePlugin(), "setBadgeCount", "7");
        assertEquals("com.ixtavex.ycxf io.dcloud.PandoraEntry 7", launcher.badge.getString("package") + " "
                + launcher.badge.getString("class") + " " + launcher.badge.getInt("badgenumber"));
        // Reset, so the next call is only seen if it reaches the provider again.
        launcher.badge = null;
        assertEquals("[\"设置的角标数字是：many\"]", page.call(new BadgePlugin(), "setBadgeCount", "many"));
        // "many" is not a number: the answer still echoes it, but the provider is never called.
        assertNull(launcher.badge);
    }
}
