/*
 * Stand-in for the player SDK that MediaService plays through: the listener types the app hands to it.
 */
package com.netease.neliveplayer.sdk;

import java.util.Map;

public interface NELivePlayer {

    interface OnDataUploadListener {
        boolean onDataUpload(String url, String data);

        boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filePaths);
    }

    interface OnSupportDecodeListener {
        void onSupportDecode(boolean isSupport);
    }
}
