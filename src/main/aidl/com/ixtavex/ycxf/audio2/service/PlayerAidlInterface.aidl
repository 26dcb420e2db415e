// The interface MediaService's stub implements and MusicPlayer calls.
package com.ixtavex.ycxf.audio2.service;

interface PlayerAidlInterface {
    boolean playerIsExist();
    void play(String url, int index);
    void prev();
    void next();
    void autoNext();
    int getNowIndex();
    void setNowIndex(int index);
    boolean isPlaying();
    boolean isPause();
    boolean isPrepared();
    void refreshPlayList();
    void stop();
    void releasePlayer();
    void pause();
    void start();
    void switchResourceByIndex(int index);
    String getPlayListContent();
    void loadPlayList();
    int getCurrentPosition();
    int getDuration();
    void seekTo(long msec);
    void seekToLastDuration();
    boolean isFromLastDuration();
    int getNeedStudyTime();
    String getNowLrcContent();
    String getPlayingMp3JsonStr();
    void setPlayingMp3Praise(int isPraise);
}
