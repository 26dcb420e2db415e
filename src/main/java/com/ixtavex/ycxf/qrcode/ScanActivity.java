/*
 * Decodes a QR code from camera preview frames. The camera opens when the preview surface is
 * created and sends every frame to onPreviewFrame. The first frame that decodes releases the
 * camera, broadcasts the text under QRScanPlugin's action and extra, and finishes. Frames that do
 * not decode are skipped until the next one.
 */
package com.ixtavex.ycxf.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixtavex.ycxf.h5plusplugin.QRScanPlugin;

import java.io.IOException;

/**
 * Shows the camera's preview and reads a QR code from its frames. The text goes out in the
 * broadcast QRScanPlugin waits for, then the screen closes.
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Camera camera;
    /**
     * One reader serves all frames and is reset after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the first back-facing camera only once the surface exists for its preview.
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // A failed display setup is only printed, and the preview still starts.
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here frees the camera when the screen goes away without a result.
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read for each frame, so the decoder always gets the frame's real
        // width and height.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // Throws a ReaderException when the frame holds no readable code.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Released before the broadcast so no more frames arrive while the screen finishes.
            releaseCamera();
            Intent result = new Intent(QRScanPlugin.SCAN_RESULT_ACTION);
            result.putExtra(QRScanPlugin.SCAN_RESULT_STRING, text);
            sendBroadcast(result);
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // Resets the reader after every frame, whether it decoded or not.
            reader.reset();
        }
    }

    private void releaseCamera() {
        // The null check makes a second call, as from surfaceDestroyed after a decode, do nothing.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
