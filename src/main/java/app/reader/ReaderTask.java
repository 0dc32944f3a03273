package app.reader;

import app.camera.Camera1Controller;
import app.camera.Camera2Controller;

import java.util.ArrayList;

/**
 * Runs on the main thread the listeners of a scanned frame: kind 4 the preview frame listeners
 * of a Camera1Controller, kind 5 the shutter listeners of a Camera2Controller.
 */
public final class ReaderTask implements Runnable {
    public final Object controller;
    public final int kind;

    public ReaderTask(Object controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void run() {
        ArrayList<Runnable> listeners = kind == 4
                ? ((Camera1Controller) controller).settings.previewFrameListeners
                : ((Camera2Controller) controller).settings.shutterListeners;
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
