/*
 * Stand-in for the camera view's preview stream state observer: the state it reports, whether a
 * stream start is chained, the pending start and the camera info.
 */
package preview;

import androidx.camera.view.PreviewView;

public final class StreamStateMonitor {
    public final Object cameraInfo;
    public PreviewView.StreamState state;
    public boolean streamStarted;
    public Object pendingFuture;

    public StreamStateMonitor(Object cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void updateState(PreviewView.StreamState state) {
        this.state = state;
    }
}
