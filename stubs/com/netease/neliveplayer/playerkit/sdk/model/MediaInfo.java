/*
 * Stand-in for the player SDK that MediaService plays through: what onPrepared reports of the media.
 */
package com.netease.neliveplayer.playerkit.sdk.model;

public class MediaInfo {

    public final long duration;

    public MediaInfo(long duration) {
        this.duration = duration;
    }
}
