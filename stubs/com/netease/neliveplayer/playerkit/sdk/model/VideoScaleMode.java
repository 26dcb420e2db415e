/*
 * Stand-in for the player SDK that MediaService plays through: the scale modes of a render view.
 */
package com.netease.neliveplayer.playerkit.sdk.model;

public enum VideoScaleMode {
    NONE
}
