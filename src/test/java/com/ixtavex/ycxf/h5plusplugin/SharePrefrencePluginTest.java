/*
 * Checks SharePrefrencePlugin's saved items and push extras together. It covers saveItem, and
 * getItem with a default; push values written through PreferenceUtils and read back by
 * getPushExtra and the three typed getters; and clearPushExtra, which empties the push values but
 * leaves saved items in place.
 */
package com.ixtavex.ycxf.h5plusplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePrefrencePluginTest {

    @Test
    public void savedItemsAndPushExtras_comeBackUntilThePushIsCleared() throws Exception {
        PageWebview page = new PageWebview(Robolectric.setupActivity(Activity.class));
        SharePrefrencePlugin prefs = new SharePrefrencePlugin();
        assertEquals("[]", page.call(prefs, "saveItem", "token", "abc"));
        assertEquals("{\"value\":\"abc\"}", page.call(prefs, "getItem", "token", "none"));
        // A key that was never saved answers the default given as the second argument.
        assertEquals("{\"value\":\"none\"}", page.call(prefs, "getItem", "other", "none"));
        PreferenceUtils.setPushPrefString(page.activity, "type", "3");
        PreferenceUtils.setPushPrefString(page.activity, "messageContent", "hi");
        PreferenceUtils.setPushPrefString(page.activity, "columnName", "News");
        assertEquals("{\"value\":\"3\"}", page.call(prefs, "getPushExtra", "type", ""));
        // Each typed getter answers its own fixed keys, in this order, with an empty string for
        // any push value not set.
        assertEquals("{\"type\":\"3\",\"columnType\":\"\",\"columnId\":\"\",\"guid\":\"\",\"columnGuid\":\"\","
                + "\"messageContent\":\"hi\",\"linkUrl\":\"\",\"id\":\"\",\"messagePic\":\"\"}", page.call(prefs, "getType1Extra"));
        assertEquals("{\"type\":\"3\",\"messageContent\":\"hi\"}", page.call(prefs, "getType2Extra"));
        assertEquals("{\"type\":\"3\",\"linkUrl\":\"\",\"columnName\":\"News\"}", page.call(prefs, "getType3Extra"));
        assertEquals("{\"value\":\"success\"}", page.call(prefs, "clearPushExtra"));
        // After clearing, push keys read back as empty strings, while the token saved by saveItem
        // survives.
        assertEquals("{\"type\":\"\",\"messageContent\":\"\"}", page.call(prefs, "getType2Extra"));
        assertEquals("{\"value\":\"abc\"}", page.call(prefs, "getItem", "token", "none"));
    }
}
