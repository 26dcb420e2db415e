/*
 * Shows the play queue held by the MusicUtil singleton in a bottom-anchored dialog sized to 60% of
 * the screen height. onCreateView records MusicUtil's source position and starts loadSongs, which
 * reads the list off the main thread and then attaches the adapter, sets the count header and
 * scrolls to the row whose item id matches the now-playing song. A row tap first passes a
 * mobile-data preference check and then calls findListAndPlay. That method shows a progress dialog
 * and requests an item list over HTTP with paging and topic parameters from MusicUtil. On a good
 * response it replaces MusicUtil's list, sets the position, starts playback and moves the
 * highlight, which is driven by the shared currentlyPlayingPosition field.
 */
package com.ixtavex.ycxf.audio;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavex.ycxf.AttachDialogFragment;
import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.entity.Mp3Item;
import com.ixtavex.ycxf.audio.service.MusicService;
import com.ixtavex.ycxf.audio.util.DividerItemDecoration;
import com.ixtavex.ycxf.floatwindow.SystemUtils;
import com.ixtavex.ycxf.h5plusplugin.PreferenceUtils;
import com.ixtavex.ycxf.http.HttpClient;
import com.ixtavex.ycxf.http.HttpResponseHandler;
import com.ixtavex.ycxf.utils.L;
import com.ixtavex.ycxf.utils.T;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public class PlayQueueFragment extends AttachDialogFragment {
    private RecyclerView recyclerView;
    private ArrayList<Mp3Item> playlist;
    private PlaylistAdapter adapter;
    private TextView playlistNumber;
    /**
     * Index of the row drawn as playing: set from MusicUtil's source position in onCreateView and
     * changed only after a successful fetch in findListAndPlay.
     */
    private int currentlyPlayingPosition = 0;
    private RecyclerView.ItemDecoration itemDecoration;
    private LinearLayoutManager layoutManager;
    /**
     * Overwritten with whichever item was bound last, so it does not track the playing song.
     */
    private Mp3Item musicInfo;
    private Handler mHandler;
    private PlayQuueuListener mQueueListener;
    MusicUtil musicUtil;
    /**
     * Progress dialog shown while findListAndPlay waits for the server; it is cancelled on
     * success, on failure and in onDestroy.
     */
    protected Dialog mDialog;

    public void setQueueListener(PlayQuueuListener queueListener) {
        mQueueListener = queueListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so it already exists when the first row tap calls findListAndPlay.
        // Touches outside it do not close it, so it stays up until a response arrives.
        mDialog = new Dialog(getContext(), R.style.my_dailog);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.simple_progress_dialog);
        // setStyle must run before the DialogFragment creates its dialog, which is why it sits in
        // onCreate rather than onCreateView.
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
        mHandler = HandlerUtil.getInstance(mContext);
        musicUtil = MusicUtil.getInstance();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is pinned to the bottom centre with no title and a transparent background, so
        // only the inflated layout's own drawing shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_queue, container);
        // Read before the adapter exists, so the first binding pass already highlights the playing
        // row.
        currentlyPlayingPosition = MusicUtil.getInstance().getSourcePosition();

        playlistNumber = (TextView) view.findViewById(R.id.play_list_number);
        recyclerView = (RecyclerView) view.findViewById(R.id.play_list);
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The list is read in the background; rows appear only once onPostExecute attaches the
        // adapter, and the view returned here starts empty.
        new loadSongs().execute();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing happens in onStart, once the dialog window is laid out. A screen 1920 px high
        // gives a dialog 1152 px high at full width.
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.6));
        // Unlike the progress dialog, the queue itself closes on an outside touch.
        getDialog().setCanceledOnTouchOutside(true);
    }


    /**
     * Reads the stream line by line and ends every line with "\n", so "a\nb" without a trailing
     * newline comes back as "a\nb\n". An empty stream gives an empty string.
     */
    private String readTextFromSDcard(InputStream inputStream) throws Exception {
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuffer buffer = new StringBuffer("");
        String str;
        while ((str = bufferedReader.readLine()) != null) {
            buffer.append(str);
            buffer.append("\n");
        }
        return buffer.toString();
    }

    private class loadSongs extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // Without a context nothing is loaded and playlist keeps its earlier value, which is
            // null on a first run.
            if (mContext != null) {
                try {
                    // If the returned list is not an ArrayList, the cast throws inside the try,
                    // the exception is printed and playlist stays unchanged.
                    playlist = (ArrayList<Mp3Item>) MusicUtil.getInstance().getList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A null or empty list leaves the RecyclerView without an adapter and the header text
            // untouched.
            if (playlist != null && playlist.size() > 0) {
                adapter = new PlaylistAdapter(playlist);
                recyclerView.setAdapter(adapter);
                itemDecoration = new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL);
                recyclerView.addItemDecoration(itemDecoration);
                playlistNumber.setText("播放列表（" + playlist.size() + "）");
                // Every match by item id triggers a scroll, so if ids repeat the last matching
                // index decides where the list ends up.
                for (int i = 0; i < playlist.size(); i++) {
                    Mp3Item playlistEntry = playlist.get(i);
                    Mp3Item nowSong = MusicUtil.getInstance().getNowSongInfo();
                    if (nowSong != null && playlistEntry != null) {
                        if (nowSong.getItemId() == playlistEntry.getItemId()) {
                            recyclerView.scrollToPosition(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds its own reference to the list it was built with. Rebinding reads only that reference,
     * not MusicUtil's current list.
     */
    class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<Mp3Item> playlist = new ArrayList<>();

        /**
         * Swaps the list reference without notifying observers, so the caller must call a notify
         * method for the rows to change.
         */
        public void updateDataSet(ArrayList<Mp3Item> playlist) {
            this.playlist = playlist;
        }

        public PlaylistAdapter(ArrayList<Mp3Item> list) {
            this.playlist = list;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_playqueue_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            musicInfo = playlist.get(position);
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.MusicName.setText(playlist.get(position).getItemTitle());
            // The highlight is chosen by row index, not by item id. If currentlyPlayingPosition is
            // 3, only row 3 shows the play icon and the red title.
            if (currentlyPlayingPosition == position) {
                itemHolder.playstate.setVisibility(View.VISIBLE);
                itemHolder.playstate.setImageResource(R.drawable.song_play_icon);
                itemHolder.MusicName.setTextColor(getResources().getColor(R.color.btn_red2));
            } else {
                // The else branch is needed because holders are recycled. Without it, a reused row
                // would keep the icon and red title from an earlier binding.
                itemHolder.playstate.setVisibility(View.GONE);
                itemHolder.MusicName.setTextColor(getResources().getColor(R.color.black));
            }
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of throwing.
            return playlist == null ? 0 : playlist.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView MusicName;
            TextView Artist;
            ImageView playstate;
            ImageView delete;

            public ItemViewHolder(View itemView) {
                super(itemView);
                playstate = (ImageView) itemView.findViewById(R.id.play_state);
                MusicName = (TextView) itemView.findViewById(R.id.play_list_musicname);
                Artist = (TextView) itemView.findViewById(R.id.play_list_artist);
                // The whole row is the tap target; the holder itself handles the click.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Unless the NETWORK_TIPS preference is NETWORK_CAN_MOBILE, playback on mobile data
                // is not started here: the dialog closes and a broadcast asks for a network prompt.
                if (PreferenceUtils.getPrefInt(mContext, MusicUtil.NETWORK_TIPS, MusicUtil.NETWORK_DONTKNOW_CAN_MOBILE) != MusicUtil.NETWORK_CAN_MOBILE) {
                    // With the preference unset or refused, playback is started here only when the
                    // device is not on mobile data.
                    if (SystemUtils.isMobile(mContext)) {
                        dismiss();
                        mContext.sendBroadcast(new Intent(MusicService.NEXT_ACTION_NETWORK_SHOULD_TIP));
                    } else {
                        int position = getAdapterPosition();
                        // NO_POSITION means the holder is no longer bound to an adapter row, so a
                        // tap arriving then is ignored.
                        if (position == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The highlight moves once the response is good, before
                        // notifyDataSetChanged runs.
                        findListAndPlay(position);
                    }
                } else {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    findListAndPlay(position);
                }
            }
        }
    }

    /**
     * Fetches a fresh item list using MusicUtil's topic, user, order and paging values and plays
     * the given index of that new list. The dialog spinner covers the request and is closed in
     * both callbacks.
     */
    private void findListAndPlay(final int position) {
        mDialog.show();
        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded");
        header.put("access_token", "YOUR_ACCESS_TOKEN");
        Map<String, String> param = new HashMap<>();
        param.put("topicId", MusicUtil.getInstance().getTopicId());
        param.put("userId", MusicUtil.getInstance().getUserId());
        param.put("orderType", MusicUtil.getInstance().getOrderType());
        // Numeric paging values become strings by concatenation, so a page index of 1 is sent as
        // "1".
        param.put("pageIndex", MusicUtil.getInstance().getPageIndex() + "");
        param.put("pageSize", MusicUtil.getInstance().getPageSize() + "");

        // The endpoint is the common base URL followed by the item-list path, both taken from
        // MusicService.
        HttpClient.getJson(MusicService.MIC_BASE_COMMON_URL
                        + MusicService.ITEM_LIST_URL,
                param, header, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        super.onSuccess(statusCode, headers, responseString);
                        // The spinner is cancelled first, so it closes whatever the outcome of the
                        // checks below.
                        mDialog.cancel();
                        L.d("item-list-res", responseString);
                        // Both the HTTP status and the body's StateCode must be 200. Either one
                        // failing shows the same error toast and changes no state.
                        if (statusCode == 200) {
                            JSONObject obj = JSON.parseObject(responseString);
                            if (obj.getInteger("StateCode") == 200) {
                                JSONArray jsonArray = obj.getJSONArray("Data");
                                // The Data array is serialised again and parsed as a typed list of
                                // Mp3Item.
                                List<Mp3Item> list = JSONArray.parseArray(jsonArray
                                        .toJSONString(), Mp3Item.class);
                                // An empty result shows a toast and returns before MusicUtil's
                                // list or position is touched, so the current song and highlight
                                // stay as they were.
                                if(list.size() == 0) {
                                    T.showShort(getContext(), "播放列表为空");
                                    return;
                                }
                                // The list is replaced before the position is set and play(true)
                                // is called, so playback takes the clicked index from the new
                                // list.
                                MusicUtil.getInstance().setList(list);
                                MusicUtil.getInstance().setSourcePosition(position);
                                MusicUtil.getInstance().setFromListPlay(false);
                                MusicUtil.getInstance().play(true);
                                // Rebinding redraws the rows from the adapter's own list, moving
                                // the play icon and red title to the tapped index.
                                currentlyPlayingPosition = position;
                                adapter.notifyDataSetChanged();
                            } else {
                                T.showShort(getContext(), "网络请求错误");
                            }
                        } else {
                            T.showShort(getContext(), "网络请求错误");
                        }
                    }
                    @Override
                    public void onFailure(Request request, IOException e) {
                        mDialog.cancel();
                        super.onFailure(request, e);
                        T.showShort(getContext(), "网络请求错误");
                    }
                });
    }


    /**
     * Single callback carrying a row position, registered through setQueueListener.
     */
    public interface PlayQuueuListener {
        void onPlay(int position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a spinner still showing from a pending request, so it does not outlive the
        // fragment.
        if (mDialog != null) {
            mDialog.cancel();
        }
    }
}
