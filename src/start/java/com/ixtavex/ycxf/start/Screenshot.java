/*
 * Draws an activity's whole window into an ARGB bitmap and writes it as a PNG under target/,
 * relative to the working directory.
 */
package com.ixtavex.ycxf.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what an activity shows as target/<name>.png (under @GraphicsMode(NATIVE)).
 */
class Screenshot {

    static File save(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A view with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory, so it must already exist.
        File png = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
