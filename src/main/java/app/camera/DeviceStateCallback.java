package app.camera;

import android.hardware.camera2.CameraDevice;

/**
 * Camera2's device callback: the opened device is kept and openCamera's wait ends; a device that
 * is lost is closed, which also ends the wait.
 */
public final class DeviceStateCallback extends CameraDevice.StateCallback {
    public final Camera2Controller controller;
    public final int kind;

    public DeviceStateCallback(Camera2Controller controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onOpened(CameraDevice camera) {
        controller.cameraDevice = camera;
        controller.cameraOpenLatch.countDown();
    }

    @Override
    public void onDisconnected(CameraDevice camera) {
        close(camera);
    }

    @Override
    public void onError(CameraDevice camera, int error) {
        close(camera);
    }

    private void close(CameraDevice camera) {
        camera.close();
        if (controller.cameraDevice == camera) {
            controller.cameraDevice = null;
        }
        controller.cameraOpenLatch.countDown();
    }
}
