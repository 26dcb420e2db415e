/*
 * Stand-in for the player SDK that MediaService plays through: its private settings, none of which
 * the app sets.
 */
package com.netease.neliveplayer.proxy.config;

public class NEPlayerConfig {
}
