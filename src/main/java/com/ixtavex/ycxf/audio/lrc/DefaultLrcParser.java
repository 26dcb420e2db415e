/*
 * Turns raw lyric text into a time-sorted list of LrcRow objects, each given the time until the
 * next row starts. One shared instance, from getIstance, serves all callers.
 */
package com.ixtavex.ycxf.audio.lrc;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultLrcParser implements ILrcParser {

	private static final DefaultLrcParser istance = new DefaultLrcParser();

	public static final DefaultLrcParser getIstance() {
		return istance;
	}
	
	private DefaultLrcParser() { }

	@Override
	public List<LrcRow> getLrcRows(String rawLrc) {
		// Null or empty text gives null rather than an empty list.
		if (TextUtils.isEmpty(rawLrc)) return null;

		BufferedReader reader = new BufferedReader(new StringReader(rawLrc));
		String temp;
		List<LrcRow> result = new ArrayList<LrcRow>();
		
		try {
			while ((temp = reader.readLine()) != null) {
				List<LrcRow> lrcRows = LrcRow.createRows(temp);
				if (null != lrcRows && lrcRows.size() > 0) {
					for (LrcRow row : lrcRows) {
						result.add(row);
					}
				}
			}
			Collections.sort(result);
			
			for (int i = 0, size = result.size(); i < size - 1; i++){
				LrcRow lrcRowTemp = result.get(i);
				LrcRow nextLrcRowTemp = result.get(i + 1);
				// Rows at 1000 and 3500 give the first a total time of 2500.
				lrcRowTemp.setTotalTime(nextLrcRowTemp.getTime() - result.get(i).getTime());
			}
			// The last row has no successor, so it gets a fixed 5000; with no rows this index is
			// -1, the exception is caught and null is returned.
			result.get(result.size() - 1).setTotalTime(5000);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
}
