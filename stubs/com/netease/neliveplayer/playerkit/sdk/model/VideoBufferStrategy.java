/*
 * Stand-in for the player SDK that MediaService plays through: its buffering strategies.
 */
package com.netease.neliveplayer.playerkit.sdk.model;

public enum VideoBufferStrategy {
    ANTI_JITTER
}
