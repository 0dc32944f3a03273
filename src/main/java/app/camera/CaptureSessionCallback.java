package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

import app.tasks.ErrorLogger;

import com.codecorp.CameraRuntime;
import com.codecorp.CameraSettings;

/**
 * Camera2's session callback: the configured session gets the settings and the repeating request
 * whose results go to the controller's capture callback.
 */
public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final Camera2Controller controller;
    public final int kind;

    public CaptureSessionCallback(Camera2Controller controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        controller.captureSession = session;
        CameraSettings settings = controller.settings;
        Camera2Controller.setBestVideoStabilization(controller);
        Camera2Controller.setCenterFocus(controller);
        Camera2Controller.setCenterMetering(controller);
        controller.setZoom(settings.zoom);
        controller.setFocus(settings.focusMode);
        controller.setWhiteBalance(settings.whiteBalanceMode, settings.whiteBalanceEnabled);
        controller.setExposureCompensation();
        try {
            // Set last, so the results of the request that holds all the settings reach the
            // capture callback.
            session.setRepeatingRequest(controller.captureRequestBuilder.build(), controller.captureCallback,
                    CameraRuntime.instance.cameraHandler);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Error in setRepeatingRequest: "), "CDL.Camera2");
        }
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        Log.e("CDL.Camera2", "Capture session configuration failed");
        controller.previewRunning = false;
    }
}
