/*
 * Runs each callback in the controller's settings.callbacks once, in list order, on the thread
 * that runs this task.
 */
package app.camera;

import java.util.ArrayList;

/**
 * Runs CameraXController's frame callbacks (settings.callbacks) on the main thread.
 */
public final class ViewRefreshTask implements Runnable {
    public final CameraXController controller;
    public final int kind;

    public ViewRefreshTask(CameraXController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Walks a copy, so callbacks added or removed during this pass do not disturb the
        // iteration.
        for (Runnable callback : new ArrayList<>(controller.settings.callbacks)) {
            callback.run();
        }
    }
}
