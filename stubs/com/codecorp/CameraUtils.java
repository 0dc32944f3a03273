// Stand-in for the barcode SDK's camera size helpers: decoder resolution codes, Camera1 preview
// size choice and the display sizes that Camera2 sizes its preview by.
package com.codecorp;

import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Size;

import app.camera.CameraController;
import app.core.AppContext;

import java.util.List;

public final class CameraUtils {
    private CameraUtils() {
    }

    /** The codes BoxSizer sizes by; an unknown code gives 1280x720, as BoxSizer falls back to. */
    public static Size resolutionSize(int resolution) {
        switch (resolution) {
            case 1:
                return new Size(3840, 2160);
            case 2:
                return new Size(1920, 1080);
            case 4:
                return new Size(640, 360);
            default:
                return new Size(1280, 720);
        }
    }

    /**
     * The camera's preview size of exactly width x height if it has one, else the largest one
     * that fits inside it; null when none fits.
     */
    public static Size choosePreviewSize(Camera camera, int width, int height) {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                return new Size(width, height);
            }
            if (size.width <= width && size.height <= height
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best == null ? null : new Size(best.width, best.height);
    }

    /** The display's size in pixels, width and height swapped for a rotation of 90 or 270 degrees. */
    public static Size getUiSize(int rotation) {
        DisplayMetrics metrics = AppContext.get().getResources().getDisplayMetrics();
        if (rotation == 90 || rotation == 270) {
            return new Size(metrics.heightPixels, metrics.widthPixels);
        }
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /** The view size turned into the camera's orientation: swapped when the preview turns by 90 or 270. */
    public static Size getCorrectedSize(Size size, CameraController controller) {
        if (controller.getDisplayOrientation() % 180 != 0) {
            return new Size(size.getHeight(), size.getWidth());
        }
        return size;
    }
}
