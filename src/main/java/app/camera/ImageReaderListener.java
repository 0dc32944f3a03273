/*
 * Passes each image-available callback, with its ImageReader, to the Camera2Controller it was
 * built with, which reads and handles the image.
 */
package app.camera;

import android.media.ImageReader;

/**
 * Camera2's ImageReader listener; each image goes to onImageAvailable.
 */
public final class ImageReaderListener implements ImageReader.OnImageAvailableListener {
    public final Camera2Controller controller;

    public ImageReaderListener(Camera2Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        controller.onImageAvailable(reader);
    }
}
