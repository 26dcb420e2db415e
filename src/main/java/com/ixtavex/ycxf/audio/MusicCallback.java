/*
 * Declares two no-argument callbacks: one sends a float-view update broadcast and one gives
 * empty-list tips.
 */
package com.ixtavex.ycxf.audio;

public interface MusicCallback {
    void sendUpdateFloatViewBroadCast();
    void listEmptyTips();
}
