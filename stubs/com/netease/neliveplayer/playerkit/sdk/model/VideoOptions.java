/*
 * Stand-in for the player SDK that MediaService plays through: the options of one player.
 */
package com.netease.neliveplayer.playerkit.sdk.model;

public class VideoOptions {

    public boolean hardwareDecode;

    public VideoBufferStrategy bufferStrategy;
}
