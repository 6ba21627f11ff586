// Stand-in for com.google.android.gms.vision.Detector (play-services-vision): finds items of type T
// in the frames a CameraSource feeds it and hands each frame's findings to its Processor.
package com.google.android.gms.vision;

import android.graphics.Bitmap;
import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    /** The items found in one frame, keyed by an id. */
    protected abstract SparseArray<T> detect(Bitmap frame);

    public boolean isOperational() {
        return true;
    }

    public synchronized void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        Processor<T> p;
        synchronized (this) {
            p = processor;
            processor = null;
        }
        if (p != null) p.release();
    }

    /** Called by CameraSource on its thread for each frame. */
    void receiveFrame(Bitmap frame) {
        Processor<T> p;
        synchronized (this) {
            p = processor;
        }
        if (p != null) p.receiveDetections(new Detections<>(detect(frame)));
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public static class Detections<T> {
        private final SparseArray<T> items;

        Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }
}
