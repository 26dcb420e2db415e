/*
 * Contract for turning raw lyric text into a list of LrcRow entries.
 */
package com.ixtavex.ycxf.audio.lrc;

import java.util.List;

public interface ILrcParser {

	List<LrcRow> getLrcRows(String rawLrc);

}
