/*
 * Stand-in for the H5+ runtime's webview (the host of the plugins in h5plusplugin/): the page's
 * frame, its context, and the callbacks JSUtil hands to the page.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IWebview {

    IFrameView obtainFrameView();

    Context getContext();

    /**
     * Receives what JSUtil.execCallback sends to the page's callback callbackId.
     */
    void onCallback(String callbackId, Object message, int status, boolean keepCallback);
}
