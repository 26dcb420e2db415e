/*
 * Stand-in for the player SDK that MediaService plays through: one on-demand player, playing through
 * android.media.MediaPlayer. start() prepares the url first when needed and plays once prepared;
 * the MediaPlayer's events reach the registered observers.
 */
package com.netease.neliveplayer.playerkit.sdk;

import android.media.MediaPlayer;

import com.netease.neliveplayer.playerkit.sdk.model.MediaInfo;
import com.netease.neliveplayer.playerkit.sdk.model.VideoScaleMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VodPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<VodPlayerObserver> observers = new ArrayList<>();
    private String url;
    private boolean preparing;
    private boolean prepared;
    private boolean playWhenPrepared;

    VodPlayer(String url) {
        this.url = url;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                preparing = false;
                prepared = true;
                for (VodPlayerObserver observer : copy()) {
                    observer.onPrepared(new MediaInfo(mp.getDuration()));
                }
                if (playWhenPrepared) {
                    play();
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (VodPlayerObserver observer : copy()) {
                    observer.onBuffering(percent);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (VodPlayerObserver observer : copy()) {
                    observer.onCompletion();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                preparing = false;
                prepared = false;
                for (VodPlayerObserver observer : copy()) {
                    observer.onError(what, extra);
                }
                return true;
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                for (VodPlayerObserver observer : copy()) {
                    observer.onSeekCompleted();
                }
            }
        });
    }

    private List<VodPlayerObserver> copy() {
        return new ArrayList<>(observers);
    }

    public void registerPlayerObserver(VodPlayerObserver observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /**
     * The render view and scale mode are ignored, so no video is shown, unlike the SDK player,
     * which draws its video into that view.
     */
    public void setupRenderView(Object renderView, VideoScaleMode scaleMode) {
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            return;
        }
        playWhenPrepared = true;
        if (preparing) {
            return;
        }
        preparing = true;
        for (VodPlayerObserver observer : copy()) {
            observer.onPreparing();
        }
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            preparing = false;
            for (VodPlayerObserver observer : copy()) {
                observer.onError(-1, 0);
            }
        }
    }

    /**
     * The first start after a prepare is the first audio rendered.
     */
    private void play() {
        playWhenPrepared = false;
        mediaPlayer.start();
        for (VodPlayerObserver observer : copy()) {
            observer.onFirstAudioRendered();
        }
    }

    public void pause() {
        if (prepared) {
            mediaPlayer.pause();
        }
        playWhenPrepared = false;
    }

    /**
     * Stops and forgets the prepared media; a later start() prepares the url again.
     */
    public void stop() {
        mediaPlayer.reset();
        preparing = false;
        prepared = false;
        playWhenPrepared = false;
    }

    /**
     * Drops the current media for url; start() prepares and plays it.
     */
    public void switchContentUrl(String url) {
        stop();
        this.url = url;
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void seekTo(long position) {
        if (prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }
}
