/*
 * Runs QRScanPlugin's scan end to end: the plugin starts ScanActivity, the test brings up its
 * preview surface by hand, then feeds camera preview frames built from a real QR code. A frame
 * with a code should answer its text to the page, finish the activity and release the camera. A
 * frame without one should leave preview running until the surface is destroyed. The activity, its
 * fake surface holder and its camera are kept in fields that startScan fills, so each test calls
 * it first.
 */
package com.ixtavex.ycxf.h5plusplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixtavex.ycxf.qrcode.ScanActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRScanPluginTest {

    private final PageWebview page = new PageWebview(Robolectric.setupActivity(Activity.class));
    private ScanActivity scan;
    private ShadowSurfaceView.FakeSurfaceHolder holder;
    private Camera camera;

    @Test
    public void scan_answersTheTextOfTheCodeInThePreview() throws Exception {
        startScan();
        shadowOf(camera).invokePreviewCallback(frame("item:101"));
        assertEquals("[\"item:101\"]", page.answer());
        assertTrue(scan.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void framesWithoutACode_keepTheCameraUntilTheSurfaceGoes() throws Exception {
        startScan();
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertNull(page.answer());
        assertFalse(scan.isFinishing());
        assertTrue(shadowOf(camera).isPreviewing());
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(shadowOf(camera).isReleased());
    }

    /** The page's scan opens ScanActivity; its preview surface comes up as on a device. */
    private void startScan() {
        // scan answers nothing at once; the text arrives later through the page's callback.
        assertNull(page.call(new QRScanPlugin(), "scan"));
        // Robolectric only records started activities, so the intent the plugin started is
        // replayed into a real ScanActivity.
        scan = Robolectric.buildActivity(ScanActivity.class, shadowOf(page.activity).getNextStartedActivity())
                .setup().get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric never creates the surface on its own, so the callbacks are invoked here,
        // before the activity's camera field is read.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        camera = ReflectionHelpers.getField(scan, "camera");
    }

    /** An NV21 frame of the camera's preview size: a QR code of the text (none for null) on white. */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn size.height pixels square so it fits in the frame's top-left corner;
        // the 1x1 empty matrix for null gives an all-white frame.
        BitMatrix code = text == null ? new BitMatrix(1)
                : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 holds a full luma plane of width*height bytes followed by interleaved chroma at
        // half resolution, hence 3/2. Filling with 128 makes the chroma colourless.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = x < code.getWidth() && y < code.getHeight() && code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }
}
