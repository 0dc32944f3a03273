package cameracore;

/**
 * Stand-in for the camera library's camera state type: the phase a camera is in.
 */
public enum CameraPhase {
    PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED, RELEASING, RELEASED
}
