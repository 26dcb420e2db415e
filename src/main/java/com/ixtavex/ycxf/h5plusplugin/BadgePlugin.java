/*
 * Sets the app icon's badge count for the page. setBadgeCount parses the count and, on devices
 * whose manufacturer string matches, passes it to setHuaweiBadgeNum, which writes it through a
 * launcher content provider using the class name from getLauncherClassName. Every other device
 * goes through ShortcutBadger. The page's callback is answered with OK even when parsing or the
 * badge update fails.
 */
package com.ixtavex.ycxf.h5plusplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;

public class BadgePlugin extends StandardFeature {

    public static final String TAG = "BadgePlugin";

    public BadgePlugin(){}


    /**
     * Arguments are [callbackId, count]. A count that is not an integer string makes parseInt
     * throw; the exception is caught, no badge changes, and the callback still reports OK with the
     * echoed text.
     */
    public void setBadgeCount(IWebview pWebview, JSONArray array) {
        Activity activity = pWebview.obtainFrameView().obtainApp().getActivity();

        String CallBackID = array.optString(0);
        JSONArray newArray = new JSONArray();
        newArray.put("设置的角标数字是：" + array.optString(1));
        Log.e(TAG, "setBadgeCount " +array.optString(1));

        try {
            if(Build.MANUFACTURER.toUpperCase().equalsIgnoreCase("HUAWEI")) {
                setHuaweiBadgeNum(activity, Integer.parseInt(array.optString(1)));
            }else {
                ShortcutBadger.applyCount(activity, Integer.parseInt(array.optString(1)));
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        JSUtil.execCallback(pWebview, CallBackID, newArray, JSUtil.OK, false);

    }

    private void setHuaweiBadgeNum(Activity activity, int resultNum) {
        try {
            Bundle bunlde = new Bundle();
            bunlde.putString("package", "com.ixtavex.ycxf");
            bunlde.putString("class", getLauncherClassName(activity));
            bunlde.putInt("badgenumber", resultNum);
            activity.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bunlde);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds this app's launcher activity, first with MATCH_DEFAULT_ONLY, which matches only
     * activities that also carry CATEGORY_DEFAULT, then with flags 0 as a fallback; an exception
     * here is swallowed by setHuaweiBadgeNum's catch.
     */
    private String getLauncherClassName(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(activity.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null)
            info = pm.resolveActivity(intent, 0);
        return info.activityInfo.name;
    }
}
