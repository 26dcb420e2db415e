/*
 * Stand-in for the player SDK that MediaService plays through: its start options.
 */
package com.netease.neliveplayer.playerkit.sdk.model;

import com.netease.neliveplayer.proxy.config.NEPlayerConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;

public class SDKOptions {

    public NELivePlayer.OnSupportDecodeListener supportDecodeListener;

    public NEPlayerConfig privateConfig;
}
