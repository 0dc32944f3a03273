package app.camera;

import android.content.Context;
import android.view.TextureView;

/**
 * Camera2's preview view; its SurfaceTextureListener drives the controller.
 */
public final class PreviewView extends TextureView {
    public final Camera2Controller controller;

    public PreviewView(Camera2Controller controller, Context context) {
        super(context);
        this.controller = controller;
    }
}
