/*
 * Stand-in for the barcode SDK's camera runtime: the state that the camera controllers and the
 * plug-in share (scanning switch, frame request, decode region), the camera thread and the thread
 * that frames are decoded on. There is one runtime: b_2.A, INSTANCE and instance are the same
 * object.
 */
package com.codecorp;

import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class CameraRuntime {
    public static final b_2 A = new b_2();
    public static final CameraRuntime INSTANCE = A;
    public static final CameraRuntime instance = A;

    /** Frames are copied and decoded only while this is on. */
    public volatile boolean scanning;
    /** 1 asks the controller for the next frame; it sets 0 when it hands one over. */
    public volatile int frameRequest;
    public volatile boolean touchActive;
    public volatile boolean autoFocusActive;

    /** Where copied frames are decoded; made by initProcessingHandler. */
    public Handler processingHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HandlerThread cameraThread;
    public Handler cameraHandler;

    /** The decode region; empty means the whole frame. */
    public final Rect meteringRegion = new Rect();
    /** Whether meteringRegion is in the preview's pixels, else in decoder-resolution coordinates. */
    public boolean meteringInPreview;

    public synchronized void initProcessingHandler() {
        if (processingHandler == null) {
            HandlerThread thread = new HandlerThread("CameraRuntime.decoder");
            thread.start();
            processingHandler = new Handler(thread.getLooper());
        }
    }

    public synchronized void startCameraThread() {
        if (cameraThread == null) {
            cameraThread = new HandlerThread("CameraRuntime.camera");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
    }

    public void runOnCameraThread(Runnable task) {
        startCameraThread();
        cameraHandler.post(task);
    }

    /**
     * The callers' flags tell the coordinates: (false, true, false) the preview's pixels (the
     * full-screen region, CameraX's visible area), (true, false, true) the decoder resolution (the
     * destination box).
     */
    public synchronized void setMeteringRegion(Rect region, boolean a, boolean b, boolean c) {
        meteringRegion.set(region);
        meteringInPreview = b;
    }
}
