/*
 * Checks that SHWAnalyticsPlugin's submit records, in SHWAnalytics, an event named by its first
 * argument. The event should carry the page's non-empty fields, the device's Wi-Fi address in
 * place of any ip the page sent, and the application and organization ids. The latest entry of
 * SHWAnalytics.getEvents is compared each time.
 */
package com.ixtavex.ycxf.h5plusplugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.shuwen.analytics.SHWAnalytics;

import java.net.InetAddress;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SHWAnalyticsPluginTest {

    @Test
    public void submit_recordsTheNonEmptyFields_theDeviceIp_andTheIds() throws Exception {
        PageWebview page = new PageWebview(Robolectric.setupActivity(Activity.class));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) page.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(wifi);
        JSONObject fields = new JSONObject().put("userid", "user1").put("sex", "").put("age", "30").put("ip", "1.1.1.1");
        assertEquals("[]", page.call(new SHWAnalyticsPlugin(), "submit", "listen", fields));
        List<SHWAnalytics.Event> events = SHWAnalytics.getEvents();
        SHWAnalytics.Event event = events.get(events.size() - 1);
        // TreeMap sorts the keys so the text compares in a fixed order; sex is absent because its
        // value was empty.
        assertEquals("listen {age=30, applicationID=YOUR_APPLICATION_ID, ip=192.168.1.23, organization=YOUR_ORGANIZATION, "
                + "userid=user1}", event.name + " " + new TreeMap<>(event.values));

        // Without a fields object, only ip and the two ids are recorded.
        assertEquals("[]", page.call(new SHWAnalyticsPlugin(), "submit", "open"));
        events = SHWAnalytics.getEvents();
        event = events.get(events.size() - 1);
        assertEquals("open {applicationID=YOUR_APPLICATION_ID, ip=192.168.1.23, organization=YOUR_ORGANIZATION}",
                event.name + " " + new TreeMap<>(event.values));
    }
}
