package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

/**
 * Camera2's capture callback: each completed result goes to onCaptureResult with this kind as its
 * type (1 copies the auto-exposure results into fixed values).
 */
public final class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    public final Camera2Controller controller;
    public final int kind;

    public CaptureResultCallback(Camera2Controller controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Camera2Controller.onCaptureResult(controller, result, kind);
    }
}
