/*
 * Shows the music player's playlist as a bottom sheet dialog that takes 60% of the screen height,
 * with the playing track highlighted. Opening it shows a progress dialog and reads the list from
 * MusicPlayer on a background task. When that task finishes it fills the RecyclerView, sets the
 * count label and scrolls to the current track. Tapping a row first checks the mobile data
 * permission. If allowed, it stores the row index in currentlyPlayingPosition and asks MusicPlayer
 * to reload the list. The broadcast that follows a successful load makes the receiver play the
 * track at that stored index. The adapter, the receiver and the task share the playlist and
 * currentlyPlayingPosition fields.
 */
package com.ixtavex.ycxf.audio2;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtavex.ycxf.AttachDialogFragment;
import com.ixtavex.ycxf.R;
import com.ixtavex.ycxf.audio.entity.Mp3Item;
import com.ixtavex.ycxf.audio.util.ACache;
import com.ixtavex.ycxf.audio2.service.MediaService;
import com.ixtavex.ycxf.audio2.service.MusicPlayer;
import com.ixtavex.ycxf.floatwindow.SystemUtils;
import com.ixtavex.ycxf.utils.L;
import com.ixtavex.ycxf.utils.T;

import java.util.ArrayList;
import java.util.List;

public class PlayListFragment extends AttachDialogFragment {
    public static final String TAG = "PlayListFragment";
    /**
     * Separate loading spinner, distinct from the fragment's own dialog; it is cancelled when the
     * load task finishes and again in onDestroy.
     */
    protected Dialog mDialog;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private TextView playlistNumber;
    private PlaylistAdapter adapter;

    /**
     * Index into playlist used both to highlight a row and to choose what the receiver plays. It
     * is seeded from MusicPlayer in onCreateView and overwritten by a row tap before the list is
     * reloaded.
     */
    private int currentlyPlayingPosition = 0;
    /**
     * Stays null until the load task or the receiver reads it from MusicPlayer.
     */
    private List<Mp3Item> playlist;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = new Dialog(getContext(), R.style.my_dailog);
        // The spinner cannot be dismissed by an outside touch while the list is loading.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(R.layout.simple_progress_dialog);
        // DialogFragment applies the style when it builds its dialog, so this has to run in
        // onCreate, before onCreateView.
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
        L.d(TAG, "onCreate");

        // Six actions are registered, but onReceive acts only on the load success and URL error
        // actions; the others arrive and are ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MediaService.PLAYER_LIST_LOAD_START);
        filter.addAction(MediaService.PLAYER_LIST_LOAD_SUCCESS);
        filter.addAction(MediaService.PLAYER_LIST_LOAD_FAILED);
        filter.addAction(MediaService.PLAYER_LIST_REFRESH_SUCCESS);
        filter.addAction(MediaService.PLAYER_LIST_REFRESH_FAILED);
        filter.addAction(MediaService.PLAYER_MP3_URL_ERROR);
        getContext().registerReceiver(mIntentReceiver, filter);
    }


    @Override
    public void onStop() {
        super.onStop();
        L.d(TAG, "onStop");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.d(TAG, "onCreateView");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // Together with the transparent background below, this anchors the sheet to the bottom
        // edge and lets the layout's own shape show through.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.fragment_queue, container);
        // Reads the player's index before loading, so the first bind highlights the current track
        // and the scroll lands on it.
        currentlyPlayingPosition = MusicPlayer.getNowIndex();
        playlistNumber = (TextView) view.findViewById(R.id.play_list_number);
        recyclerView = (RecyclerView) view.findViewById(R.id.play_list);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.mp3_divider_shape));
        recyclerView.addItemDecoration(itemDecoration);
        layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Row changes never resize the RecyclerView, which lets it skip a full relayout on
        // updates.
        recyclerView.setHasFixedSize(true);
        // The spinner is shown before the task starts because onPostExecute is what cancels it.
        mDialog.show();
        new loadSongs().execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        L.d(TAG, "onDestroyView");
        // Pairs with the registration in onCreate; a receiver that is never unregistered would
        // keep receiving after the view is gone.
        mContext.unregisterReceiver(mIntentReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        L.d(TAG, "onStart");
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        // Full width and 60% of the screen height, e.g. 1920 px tall gives (int)(0.6 * 1920) =
        // 1152 px.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)(0.6 * height));
        // Unlike the spinner, the playlist sheet can be closed by touching outside it.
        getDialog().setCanceledOnTouchOutside(true);
        L.d("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDialog != null) mDialog.cancel();
    }

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(MediaService.PLAYER_LIST_LOAD_SUCCESS)) {
                // Re-reads the list, because a row tap triggered a fresh load through
                // MusicPlayer.loadPlayList.
                playlist = MusicPlayer.getPlayList();
                // The adapter still holds the list it was built with, so this redraws the rows and
                // moves the highlight to currentlyPlayingPosition. There is none when the first
                // load found no list.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Plays the row the user tapped, e.g. a tap on row 3 stored 3, so playlist.get(3)
                // is played. This needs a non-null list with more than currentlyPlayingPosition
                // entries.
                String url = playlist.get(currentlyPlayingPosition).getItemMp3UrlV2();
                MusicPlayer.play(url, currentlyPlayingPosition);
            } else if (action.equals(MediaService.PLAYER_MP3_URL_ERROR)) {
                // Toast text means the audio link is broken and cannot be played.
                T.showShort(mContext, "音频播放链接异常，不能播放");
            }
        }
    };

    /**
     * Binds each list item's title and marks the row whose position equals the fragment's
     * currentlyPlayingPosition.
     */
    class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Shadows the fragment's playlist field; the rows read only this reference.
         */
        private ArrayList<Mp3Item> playlist = new ArrayList<>();

        public PlaylistAdapter(ArrayList<Mp3Item> playlistItems) {
            playlist = playlistItems;
        }

        //Update the data
        public void updateDataSet(ArrayList<Mp3Item> Items) {
            playlist = Items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //inflate the view for each row in the playlist
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_playqueue_item, parent, false);
            return new ItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder vItemHolder = (ItemViewHolder) holder;
            vItemHolder.MusicName.setText(playlist.get(position).getItemTitle());

            // Both branches set the icon visibility and text colour, because a recycled holder
            // would otherwise keep the highlight from its previous row.
            if (currentlyPlayingPosition == position) {
                vItemHolder.playstate.setVisibility(View.VISIBLE);
                vItemHolder.playstate.setImageResource(R.drawable.song_play_icon);
                vItemHolder.MusicName.setTextColor(getResources().getColor(R.color.btn_red2));
            } else {
                vItemHolder.playstate.setVisibility(View.GONE);
                vItemHolder.MusicName.setTextColor(getResources().getColor(R.color.black));
            }
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows instead of an exception.
            return (null != playlist ? playlist.size() : 0);
        }

        //RecyclerView ViewHolder
        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView playstate;
            TextView MusicName;
            TextView Artist;
            ImageView delete;

            public ItemViewHolder(View itemView) {
                super(itemView);
                playstate = (ImageView) itemView.findViewById(R.id.play_state);
                MusicName = (TextView) itemView.findViewById(R.id.play_list_musicname);
                Artist = (TextView) itemView.findViewById(R.id.play_list_artist);

                itemView.setOnClickListener(this);
            }

            //Handle click to start playing the song
            @Override
            public void onClick(View view) {
                // A missing or empty cached flag counts as "don't know", which is not the allowed
                // value, so the mobile check below still runs.
                ACache cache = ACache.get(getContext());
                String flag = cache.getAsString(MediaService.NETWORK_TIPS);
                if (TextUtils.isEmpty(flag)) {
                    flag = MediaService.NETWORK_DONTKNOW_CAN_MOBILE;
                }

                // Only a stored NETWORK_CAN_MOBILE skips the check. Otherwise, on mobile data the
                // sheet closes, playback pauses and the confirmation activity opens. The early
                // return leaves the position unchanged.
                if (!flag.equals(MediaService.NETWORK_CAN_MOBILE)) {
                    if (SystemUtils.isMobile(mContext)) {
                        PlayListFragment.this.dismiss();
                        Intent intent = new Intent(mContext, NetworkDialogActivity.class);
                        if (MusicPlayer.isPlaying()) {
                            MusicPlayer.playOrPause();
                        }
                        intent.putExtra(NetworkDialogActivity.DIALOG_INTENT_ACTION, NetworkDialogActivity.ACTION_LOAD_LIST);
                        startActivity(intent);
                        return;
                    }
                }

                //Update the currently playing position.
                int position = getAdapterPosition();
                // Returns NO_POSITION while the row is being removed or laid out; acting on it
                // would store -1.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // Stored before the reload so the receiver knows which index to play when the load
                // success broadcast arrives.
                currentlyPlayingPosition = position;

                //Reload the playlist; playback starts once it has loaded
                MusicPlayer.loadPlayList();

            }


        }
    }

    /**
     * Background Async task to load user songs
     */
    private class loadSongs extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Without a context, no load happens and playlist keeps its previous value.
            if (mContext != null) {
                try {
                    playlist = MusicPlayer.getPlayList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs for every outcome, so the spinner never stays up after a failed or empty load.
            mDialog.cancel();
            //// At this point we have the songs in the ArrayList
            //Assign a new adapter with the Arraylist to the recyclerView
            if (playlist != null && playlist.size() > 0) {
                // The adapter gets the same list object the fragment holds at this moment, not a
                // copy.
                adapter = new PlaylistAdapter((ArrayList)playlist);
                recyclerView.setAdapter(adapter);
                //Update the textview to reflect number of songs in the playlist.
                playlistNumber.setText("播放列表（" + playlist.size() + "）");
                //Scroll the recylerview so that the current playing song is visible.
                recyclerView.scrollToPosition(currentlyPlayingPosition);
            }
        }

    }
}
