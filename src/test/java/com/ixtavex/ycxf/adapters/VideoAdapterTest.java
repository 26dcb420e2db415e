/*
 * Builds one list row with VideoAdapter inside a Robolectric activity. It checks the title, the
 * post time cut to its date, the play count with its suffix, and that the cover image is handed to
 * Glide.
 */
package com.ixtavex.ycxf.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.model.VideoBean;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoAdapterTest {

    @Test
    public void rowShowsTitleDayAndPlayCountAndLoadsCoverThroughGlide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The title, the timestamp and the count 1234 are the values the row's text views are
        // checked against below.
        VideoBean video = new VideoBean(7, "党课", "讲师", "简介", "http://127.0.0.1:1/cover.png",
                "2019-03-05 12:30:00", 1234);
        VideoAdapter adapter = new VideoAdapter(activity, R.layout.video_item, Collections.singletonList(video));

        // A null convertView takes the path that builds a fresh row rather than reusing one. The
        // FrameLayout only serves as the parent.
        View row = adapter.getView(0, null, new FrameLayout(activity));

        assertEquals("党课", ((TextView) row.findViewById(R.id.video_name)).getText().toString());
        // Only the date part is shown: "2019-03-05 12:30:00" becomes "2019-03-05".
        assertEquals("2019-03-05", ((TextView) row.findViewById(R.id.video_post_time)).getText().toString());
        assertEquals("1234次播放", ((TextView) row.findViewById(R.id.video_play_count)).getText().toString());
        // Glide keeps its Request as the target view's tag, so a Request tag shows the cover load
        // was started.
        assertTrue(row.findViewById(R.id.video_image).getTag() instanceof Request);
    }
}
