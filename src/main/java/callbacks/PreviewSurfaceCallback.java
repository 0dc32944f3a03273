/*
 * Feeds each CameraX analysis image to the controller, storing its NV21 bytes in frameData before
 * processImage runs so that processing can read them.
 */
package callbacks;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import app.camera.CameraXController;

/**
 * CameraXController's analyzer: each image is turned into NV21 (frameData), processed and closed.
 */
public final class PreviewSurfaceCallback implements ImageAnalysis.Analyzer {
    public final CameraXController controller;
    public final int kind;

    public PreviewSurfaceCallback(CameraXController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void analyze(ImageProxy image) {
        try {
            controller.frameData = CameraXController.yuv420ToNv21(image);
            controller.processImage(image);
        } finally {
            image.close();
        }
    }
}
