/*
 * Forwards a title and content from the page to L.d, then answers the page's callback with an
 * empty array.
 */
package com.ixtavex.ycxf.h5plusplugin;

import com.ixtavex.ycxf.utils.L;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;

public class LogPlugin extends StandardFeature {


    /**
     * Arguments are [callbackId, title, content]; the result of the activity lookup is discarded.
     */
    public void d(IWebview pWebview, JSONArray array) {
        pWebview.obtainFrameView().obtainApp().getActivity();

        String callBackID = array.optString(0);
        String title = array.optString(1);
        String content = array.optString(2);

        JSONArray newArray = new JSONArray();

        L.d(title, content);

        JSUtil.execCallback(pWebview, callBackID, newArray, JSUtil.OK, false);
    }

}
