/*
 * Checks that DefaultLrcParser turns LRC text into rows sorted by time, one row per time tag, each
 * lasting until the next row starts, and that text with no time tag gives null.
 */
package com.ixtavex.ycxf.audio.lrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultLrcParserTest {

    @Test
    public void parsesTimedRowsInOrderEachLastingUntilTheNext() {
        // The line with two tags gives two "chorus" rows, at 10.5 s and 60 s. "[ti:title]" is not
        // a time tag and gives no row. Sorting puts "first" (3 s) ahead even though it comes last
        // in the text.
        List<LrcRow> rows = DefaultLrcParser.getIstance().getLrcRows(
                "[ti:title]\n[00:10.50][01:00.00]chorus\n[00:03.00]first");

        assertEquals(3, rows.size());
        assertEquals(3000, rows.get(0).getTime());
        assertEquals("first", rows.get(0).getContent());
        assertEquals(10500, rows.get(1).getTime());
        assertEquals(60000, rows.get(2).getTime());
        assertEquals("chorus", rows.get(2).getContent());
        // Each total is the gap to the next row: 10500 − 3000 = 7500 and 60000 − 10500 = 49500.
        // The last row has no successor and gets 5000.
        assertEquals(7500, rows.get(0).getTotalTime());
        assertEquals(49500, rows.get(1).getTotalTime());
        assertEquals(5000, rows.get(2).getTotalTime());
    }

    @Test
    public void textWithoutTimeTagsGivesNull() {
        // With no time tag, the parser returns null, not an empty list, and an empty string is
        // treated the same way.
        assertNull(DefaultLrcParser.getIstance().getLrcRows("no tags here"));
        assertNull(DefaultLrcParser.getIstance().getLrcRows(""));
    }
}
