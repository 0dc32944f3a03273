package app.camera;

import com.codecorp.CameraRuntime;

/**
 * Hands a copied frame to the decoder on the processing thread: kind 0 Camera1's frameBuffer,
 * kind 1 CameraX's imageBuffer.
 */
public final class RotationTask implements Runnable {
    public final Object controller;
    public final int width;
    public final int height;
    public final int kind;

    public RotationTask(Object controller, int width, int height, int kind) {
        this.controller = controller;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    @Override
    public void run() {
        CameraRuntime.A.decode(kind == 0 ? ((Camera1Controller) controller).frameBuffer
                : ((CameraXController) controller).imageBuffer, width, height);
    }
}
