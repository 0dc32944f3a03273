package callbacks;

import camerainfo.Camera2Info;

import com.google.common.util.concurrent.FutureCallback;

import java.util.List;

import preview.StreamStateMonitor;

/**
 * Finishes a preview stream start: the pending start is forgotten either way; on failure the
 * callbacks registered during the start are taken off the camera info and the list is cleared.
 */
public final class CompletionTask implements FutureCallback<Object> {
    public final StreamStateMonitor monitor;
    public final List<Object> registered;
    public final Camera2Info cameraInfo;
    public final int kind;

    public CompletionTask(StreamStateMonitor monitor, List<Object> registered, Camera2Info cameraInfo, int kind) {
        this.monitor = monitor;
        this.registered = registered;
        this.cameraInfo = cameraInfo;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        monitor.pendingFuture = null;
    }

    @Override
    public void onFailure(Throwable t) {
        monitor.pendingFuture = null;
        cameraInfo.captureCallbacks.removeAll(registered);
        registered.clear();
    }
}
