package com.ixtavex.ycxf;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The application: both players load the notification cover through Fresco's image pipeline.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in Application.onCreate, so it precedes every screen and service that loads a cover
        // through Fresco.
        Fresco.initialize(this);
    }
}
