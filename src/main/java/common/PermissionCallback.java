/*
 * Runs a deferred step for a CameraXController: kind 3 builds the camera, and any other kind does
 * nothing.
 */
package common;

import app.camera.CameraXController;
import app.tasks.ErrorLogger;

/**
 * Runs when CameraXController's camera provider is ready: kind 3 binds the camera.
 */
public final class PermissionCallback implements Runnable {
    public final CameraXController controller;
    public final int kind;

    public PermissionCallback(CameraXController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            try {
                controller.buildCamera();
            } catch (Exception e) {
                // A failure is logged under the CDCameraX tag, with the exception added to the
                // message, and is not rethrown from run().
                ErrorLogger.logError(e, new StringBuilder("Error in buildCamera(): "), "CDCameraX");
            }
        }
    }
}
