/*
 * Stand-in for the camera library's observer registration: whether it is still active, and the
 * observer that camera states are handed to.
 */
package cameracore;

import java.util.concurrent.atomic.AtomicBoolean;

import preview.StreamStateMonitor;

public final class ObserverBinding {
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final StreamStateMonitor observer;

    public ObserverBinding(StreamStateMonitor observer) {
        this.observer = observer;
    }
}
