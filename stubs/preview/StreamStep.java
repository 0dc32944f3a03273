/*
 * Stand-in for the camera view's step that marks the preview as streaming once the frames come.
 */
package preview;

import androidx.camera.view.PreviewView;

import com.google.common.base.Function;

public final class StreamStep implements Function<Object, Object> {
    public final StreamStateMonitor monitor;

    public StreamStep(StreamStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public Object apply(Object input) {
        monitor.updateState(PreviewView.StreamState.STREAMING);
        return null;
    }
}
