/*
 * Parses LRC lyric lines into rows that each have a start time in ms and sort by that time.
 * createRows reads every leading time tag of a line and gives one row per tag, all with the text
 * that follows the tags.
 */
package com.ixtavex.ycxf.audio.lrc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One timed lyric row, ordered by its start time in ms.
 */
public class LrcRow implements Comparable<LrcRow> {

    /**
     * Matches a tag at the start of the text: minutes, seconds and an optional fraction after "."
     * or ":".
     */
    private static final Pattern TIME_TAG = Pattern.compile("^\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    private final long time;
    private final String content;
    /**
     * Not set by the parser; it stays 0 until setTotalTime is called.
     */
    private long totalTime;

    public LrcRow(long time, String content) {
        this.time = time;
        this.content = content;
    }

    /**
     * "[01:02.50][01:30.00]text" gives one row per time tag, both with "text"; a line without a
     * leading time tag gives none.
     */
    public static List<LrcRow> createRows(String line) {
        List<Long> times = new ArrayList<Long>();
        String rest = line.trim();
        Matcher matcher = TIME_TAG.matcher(rest);
        while (matcher.find()) {
            // For example, "[01:02.50]" gives 1 × 60000 + 2 × 1000 = 62000 before the fraction is
            // added.
            long ms = Long.parseLong(matcher.group(1)) * 60000 + Long.parseLong(matcher.group(2)) * 1000;
            String fraction = matcher.group(3);
            if (fraction != null) {
                // The fraction is padded or cut to three digits and read as ms: "50" becomes "500"
                // and adds 500, "5" becomes "500", and "1234" becomes "123".
                ms += Long.parseLong((fraction + "00").substring(0, 3));
            }
            times.add(ms);
            // The pattern is anchored with ^, so a fresh matcher on the remaining text is needed
            // to find the next tag that directly follows.
            rest = rest.substring(matcher.end());
            matcher = TIME_TAG.matcher(rest);
        }
        List<LrcRow> rows = new ArrayList<LrcRow>();
        for (long ms : times) {
            // All rows of one line share the same remaining text; a line that starts without a tag
            // adds no times and gives an empty list.
            rows.add(new LrcRow(ms, rest));
        }
        return rows;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public int compareTo(LrcRow another) {
        // Orders rows by start time, so sorting a list of rows puts them in play order.
        return Long.compare(time, another.time);
    }
}
