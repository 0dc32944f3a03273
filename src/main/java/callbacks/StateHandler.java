package callbacks;

import cameracore.ObserverBinding;

/**
 * Keeps the last state binding it was handed.
 */
public final class StateHandler {
    public ObserverBinding state;

    public void onState(ObserverBinding state) {
        this.state = state;
    }
}
