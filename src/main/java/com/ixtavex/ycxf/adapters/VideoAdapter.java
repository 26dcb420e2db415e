/*
 * Binds VideoBean items into list rows. Each call inflates a row from the layout id passed to the
 * constructor, loads the cover URL into the image with Glide, and fills the title, post-time and
 * play-count text views.
 */
package com.ixtavex.ycxf.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.model.VideoBean;

import java.util.List;

public class VideoAdapter extends ArrayAdapter<VideoBean> {
    private Context mContext;
    private int resourceId;

    public VideoAdapter(Context context, int textViewResourceId, List<VideoBean> objects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoBean video = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        ImageView coverView = (ImageView) view.findViewById(R.id.video_image);
        TextView titleText = (TextView) view.findViewById(R.id.video_name);
        TextView timeText = (TextView) view.findViewById(R.id.video_post_time);
        TextView countText = (TextView) view.findViewById(R.id.video_play_count);

        Glide.with(mContext).load(video.getCoverUrl()).into(coverView);
        titleText.setText(video.getTitle());
        String time = video.getPostTime();
        // Post times longer than 10 characters are cut to their first 10, so a 19-character value
        // keeps characters 0 to 9. Null, empty or short values are set unchanged.
        if (!TextUtils.isEmpty(time) && time.length() > 10) {
            time = time.substring(0, 10);
        }
        timeText.setText(time);
        // The play count is turned into text by concatenation with a fixed suffix, so a count of
        // 42 shows as "42" followed by that suffix.
        countText.setText(video.getPlayCount() + "次播放");
        return view;
    }
}
