package app.camera;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.TextureView;

/**
 * Camera2's preview texture: once it exists its size is the display size that the preview size is
 * chosen by, a requested preview starts on it, and the view's transform follows its size.
 */
public final class SurfaceTextureListener implements TextureView.SurfaceTextureListener {
    public final Camera2Controller controller;
    public final int kind;

    public SurfaceTextureListener(Camera2Controller controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        controller.displaySize = new Size(width, height);
        controller.configPreviewSize();
        if (controller.previewRequested) {
            controller.startPreview();
        }
        Camera2Controller.setTransform(controller, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Camera2Controller.setTransform(controller, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
