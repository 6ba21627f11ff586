// Stand-in for com.google.android.gms.vision.CameraSource (play-services-vision). There is no camera:
// once started, it reads its frames from the picture file named by the system property
// "camera.picture" (read again for each frame; unset means no frames), draws each on the preview
// surface and hands it to the detector every 300 ms on a background thread, until stopped or
// released, as a camera is held until then.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    static final String PICTURE_PROPERTY = "camera.picture";
    private static final long FRAME_INTERVAL_MS = 300;

    private final Detector<?> detector;
    private Thread thread;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (thread != null) return this;
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path != null && !path.isEmpty() && !new File(path).canRead())
            throw new IOException("Cannot read the camera picture " + path);
        thread = new Thread(() -> run(holder), "CameraSource");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public synchronized void stop() {
        if (thread == null) return;
        thread.interrupt();
        thread = null;
    }

    /** Stops, and releases the detector too. */
    public void release() {
        stop();
        detector.release();
    }

    private void run(SurfaceHolder holder) {
        Thread self = Thread.currentThread();
        try {
            while (!self.isInterrupted()) {
                Bitmap frame = readPicture();
                if (frame != null) {
                    show(holder, frame);
                    synchronized (this) {
                        if (thread != self) return;
                    }
                    detector.receiveFrame(frame);
                }
                Thread.sleep(FRAME_INTERVAL_MS);
            }
        } catch (InterruptedException ignored) {
            // stopped
        } finally {
            synchronized (this) {
                if (thread == self) thread = null;
            }
        }
    }

    /** Decodes the picture from a stream (BitmapFactory.decodeFile fails under Robolectric on Java 17). */
    private static Bitmap readPicture() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (path == null || path.isEmpty()) return null;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static void show(SurfaceHolder holder, Bitmap frame) {
        try {
            Canvas canvas = holder == null ? null : holder.lockCanvas();
            if (canvas == null) return;
            canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            holder.unlockCanvasAndPost(canvas);
        } catch (RuntimeException ignored) {
            // no usable surface: the frame still goes to the detector
        }
    }

    public static class Builder {
        private final Detector<?> detector;

        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) throw new IllegalArgumentException("No context or detector");
            this.detector = detector;
        }

        /** Only the back camera (the picture file) exists here. */
        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector);
        }
    }
}
