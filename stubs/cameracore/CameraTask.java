/*
 * Stand-in for the camera library's wait for the first capture result: when its future is made it
 * registers itself with the camera info and in the start's list; finish() completes the future.
 */
package cameracore;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import camerainfo.Camera2Info;

import java.util.List;

import preview.StreamStateMonitor;

public final class CameraTask implements CallbackToFutureAdapter.Resolver<Object> {
    public final StreamStateMonitor monitor;
    public final Camera2Info info;
    public final List<Object> registered;
    public CallbackToFutureAdapter.Completer<Object> completer;

    public CameraTask(StreamStateMonitor monitor, Camera2Info info, List<Object> registered) {
        this.monitor = monitor;
        this.info = info;
        this.registered = registered;
    }

    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer<Object> completer) {
        this.completer = completer;
        info.captureCallbacks.add(this);
        registered.add(this);
        return "waitForCaptureResult";
    }

    public void finish() {
        completer.set(null);
    }
}
