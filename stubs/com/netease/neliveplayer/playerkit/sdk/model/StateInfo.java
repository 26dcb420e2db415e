/*
 * Stand-in for the player SDK that MediaService plays through: a player state change.
 */
package com.netease.neliveplayer.playerkit.sdk.model;

public class StateInfo {
}
