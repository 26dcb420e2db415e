/*
 * Operations a lyric display supports: initialise, load rows, scale text, seek and reset.
 */
package com.ixtavex.ycxf.audio.lrc;

import android.content.Context;

import java.util.List;

public interface ILrcView {

	void init(Context context);

	void setLrcRows(List<LrcRow> rows);

	void setLrcScalingFactor(float scaleF);

	void seekTo(final int progress, boolean fromUser, final boolean justUpdatePosition);

	void reset();

}
