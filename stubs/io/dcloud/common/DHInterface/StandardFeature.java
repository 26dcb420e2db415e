/*
 * Stand-in for the H5+ runtime's plugin base: the runtime calls the plugin's public method named
 * by the page's action, with the webview and the action's arguments.
 */
package io.dcloud.common.DHInterface;

import org.json.JSONArray;

import java.lang.reflect.InvocationTargetException;

public class StandardFeature {

    public void execute(String action, IWebview webview, JSONArray args) {
        try {
            getClass().getMethod(action, IWebview.class, JSONArray.class).invoke(this, webview, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException("no action " + action, e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
