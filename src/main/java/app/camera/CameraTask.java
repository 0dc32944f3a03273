package app.camera;

/**
 * Camera1's work for another thread: 0 (main thread, after the camera opened) starts a preview
 * that was asked for before the camera was open, 1 stops the preview, 2 releases the camera and
 * opens the close condition again. Kind 3 does nothing.
 */
public final class CameraTask implements Runnable {
    public final Camera1Controller controller;
    public final int kind;

    public CameraTask(Camera1Controller controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (controller.previewRequested && !controller.previewing) {
                    controller.startPreview();
                }
                break;
            case 1:
                controller.stopPreviewSync();
                break;
            case 2:
                try {
                    synchronized (controller.lock) {
                        if (controller.camera != null) {
                            controller.camera.setPreviewCallback(null);
                            controller.camera.release();
                            controller.camera = null;
                        }
                        controller.previewing = false;
                        controller.autoFocusing = false;
                    }
                } finally {
                    controller.settings.closeCondition.open();
                }
                break;
            default:
                break;
        }
    }
}
