package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Google Play Services Vision (not served here): a detector runs detect on each frame
 * it receives and hands what it found to its processor, on the caller's thread.
 */
public abstract class Detector<T> {

    private volatile Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * Frees the detector: its processor is released and hears of no further frame.
     */
    public void release() {
        Processor<T> processor = this.processor;
        this.processor = null;
        if (processor != null) {
            processor.release();
        }
    }

    public void receiveFrame(Frame frame) {
        Processor<T> processor = this.processor;
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame)));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
