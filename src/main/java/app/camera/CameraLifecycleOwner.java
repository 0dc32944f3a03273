package app.camera;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * The lifecycle that CameraXController binds its camera to: resumed while the camera runs,
 * destroyed when it stops. A resume after destroy starts a new lifecycle.
 */
public final class CameraLifecycleOwner implements LifecycleOwner {
    public LifecycleRegistry registry;

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    public void resume() {
        if (registry.getCurrentState() == Lifecycle.State.DESTROYED) {
            registry = new LifecycleRegistry(this);
        }
        registry.setCurrentState(Lifecycle.State.RESUMED);
    }

    public void pause() {
        if (registry.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            registry.setCurrentState(Lifecycle.State.STARTED);
        }
    }

    public void destroy() {
        registry.setCurrentState(Lifecycle.State.DESTROYED);
    }
}
