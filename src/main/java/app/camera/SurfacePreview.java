/*
 * Gives Camera1 its preview surface: the holder is stored in the controller's settings while the
 * surface exists and cleared when it goes. If a camera is already open with preview enabled when
 * the surface appears, the holder is attached to it at once.
 */
package app.camera;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Camera1's preview view. Its holder is handed to the settings while the surface exists, and to a
 * camera opened before the surface was there.
 */
public final class SurfacePreview extends SurfaceView implements SurfaceHolder.Callback {
    public final Camera1Controller controller;

    public SurfacePreview(Camera1Controller controller, Context context) {
        super(context);
        this.controller = controller;
        // Registered in the constructor, so the surfaceCreated that follows attaching the view is
        // not missed.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        controller.settings.surfaceHolder = holder;
        // Holds the lock that CameraTask's release also takes, so the camera cannot be released
        // between the null check and setPreviewDisplay.
        synchronized (controller.lock) {
            if (controller.camera != null && controller.settings.previewEnabled) {
                try {
                    controller.camera.setPreviewDisplay(holder);
                } catch (Exception e) {
                    // The failure is only logged; the camera stays open without a display.
                    Log.e("CDL.Camera1", "setPreviewDisplay: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so a later preview start does not use a holder whose surface is gone.
        controller.settings.surfaceHolder = null;
    }
}
