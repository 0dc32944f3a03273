/*
 * Runs one of four Camera2Controller jobs picked by kind, reading and replacing the controller's
 * shared session, device, request builder and reader fields. Kinds 2 and 3 hold controller.lock
 * and share closeSession, which closes the session before the image reader. Any other kind does
 * nothing.
 */
package app.camera;

import android.hardware.camera2.CaptureRequest;

import app.tasks.ErrorLogger;

import com.codecorp.CameraRuntime;

/**
 * Camera2's work for later or another thread: 0 starts a new autofocus pass, 1 starts a requested
 * preview once a preview size is chosen, 2 releases the camera and opens the closed latch again,
 * 3 tears the preview session down.
 */
public final class DeferredTask implements Runnable {
    public final Camera2Controller controller;
    public final int kind;

    public DeferredTask(Camera2Controller controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                try {
                    // Set before the capture so the flag is already true when results arrive; a
                    // failed capture resets it below.
                    controller.settings.autoFocusing = true;
                    controller.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                    controller.captureSession.capture(controller.captureRequestBuilder.build(), controller.captureCallback,
                            CameraRuntime.instance.cameraHandler);
                    // Puts the trigger back to IDLE after the single capture, so requests built
                    // later from the same builder do not carry START and restart focus.
                    controller.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                } catch (Exception e) {
                    controller.settings.autoFocusing = false;
                    ErrorLogger.logError(e, new StringBuilder("Error in autofocus trigger: "), "CDL.Camera2");
                }
                break;
            case 1:
                if (controller.previewRequested) {
                    controller.startPreview();
                }
                // The transform is applied even when no preview was requested, using the view's
                // current width and height.
                Camera2Controller.setTransform(controller, controller.previewView.getWidth(), controller.previewView.getHeight());
                break;
            case 2:
                try {
                    synchronized (controller.lock) {
                        // Runs under the same lock as kind 3, so the teardown never overlaps
                        // another close of the same fields.
                        closeSession();
                        if (controller.cameraDevice != null) {
                            controller.cameraDevice.close();
                            controller.cameraDevice = null;
                        }
                        // The builder belongs to the closed device; clearing it means it is
                        // rebuilt for the next device.
                        controller.captureRequestBuilder = null;
                    }
                } finally {
                    // In finally, so a thread waiting on the latch is released even when a close
                    // throws.
                    controller.settings.cameraClosedLatch.open();
                }
                break;
            case 3:
                synchronized (controller.lock) {
                    closeSession();
                }
                break;
            default:
                break;
        }
    }

    private void closeSession() {
        // The null checks let closeSession run twice, for example kind 3 followed by kind 2,
        // without closing anything again.
        if (controller.captureSession != null) {
            controller.captureSession.close();
            controller.captureSession = null;
        }
        if (controller.imageReader != null) {
            controller.imageReader.close();
            controller.imageReader = null;
        }
    }
}
