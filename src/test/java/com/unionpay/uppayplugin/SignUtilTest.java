/*
 * Checks SignUtil: md5 gives a lower-case hex digest, and an empty string for empty input.
 * createSignStr joins key=value pairs with & in the map's own order, and gives null for an empty
 * map.
 */
package com.unionpay.uppayplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    @Test
    public void md5IsLowerCaseHexAndEmptyForEmptyInput() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtil.md5("abc"));
        assertEquals("", SignUtil.md5(""));
    }

    @Test
    public void signStringJoinsEntriesInMapOrder() {
        // A LinkedHashMap keeps insertion order, so tn, amount, appId coming back unchanged shows
        // that no sorting is done.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("tn", "123");
        map.put("amount", "100");
        map.put("appId", "a1");

        assertEquals("tn=123&amount=100&appId=a1", SignUtil.createSignStr(map));
        assertNull(SignUtil.createSignStr(new LinkedHashMap<String, String>()));
    }
}
