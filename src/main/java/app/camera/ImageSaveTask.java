package app.camera;

import android.media.Image;

import com.codecorp.CameraRuntime;

/**
 * Hands Camera2's copied image (imageBuffer, luminance first) to the decoder on the processing
 * thread. The image itself is already closed; it is kept only as the frame's source.
 */
public final class ImageSaveTask implements Runnable {
    public final Camera2Controller controller;
    public final Image image;
    public final int width;
    public final int height;

    public ImageSaveTask(Camera2Controller controller, Image image, int width, int height) {
        this.controller = controller;
        this.image = image;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        CameraRuntime.A.decode(controller.imageBuffer, width, height);
    }
}
