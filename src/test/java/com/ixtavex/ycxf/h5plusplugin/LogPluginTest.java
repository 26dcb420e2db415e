/*
 * Checks that LogPlugin's action d writes its second argument to Android's log under the tag given
 * first, as ShadowLog captures it, and answers an empty array.
 */
package com.ixtavex.ycxf.h5plusplugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogPluginTest {

    @Test
    public void d_logsThePagesLineAndAnswers() {
        PageWebview page = new PageWebview(Robolectric.setupActivity(Activity.class));
        assertEquals("[]", page.call(new LogPlugin(), "d", "page", "loaded"));
        assertEquals("loaded", ShadowLog.getLogsForTag("page").get(0).msg);
    }
}
