package com.ixtavex.ycxf;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric's application (robolectric.properties): its ApplicationInfo has no
 * nativeLibraryDir, so SoLoader (started by Fresco.initialize) runs in test mode.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // Must come before super.onCreate, which initializes Fresco and with it SoLoader.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
