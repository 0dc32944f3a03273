/*
 * Clears the autoFocusing flag of the Camera1Controller it was built with when Camera1 reports
 * that an autofocus pass has finished.
 */
package app.camera;

import android.hardware.Camera;

/**
 * Ends Camera1's autofocus pass that triggerAutoFocus started.
 */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {
    public final Camera1Controller controller;

    public AutoFocusCallback(Camera1Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Cleared whether or not focus succeeded; success is not read.
        controller.autoFocusing = false;
    }
}
