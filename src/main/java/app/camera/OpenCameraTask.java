package app.camera;

import java.util.concurrent.CountDownLatch;

/**
 * Opens Camera1's camera on the camera thread, puts the result in success[0] and releases the
 * waiting openCamera.
 */
public final class OpenCameraTask implements Runnable {
    public final Camera1Controller controller;
    public final boolean[] success;
    public final CountDownLatch latch;
    public final int kind;

    public OpenCameraTask(Camera1Controller controller, boolean[] success, CountDownLatch latch, int kind) {
        this.controller = controller;
        this.success = success;
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            success[0] = controller.openFirstCamera();
        } finally {
            latch.countDown();
        }
    }
}
