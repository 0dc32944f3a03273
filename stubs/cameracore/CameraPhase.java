/*
 * Stand-in for the camera library's camera state type: the phase a camera is in.
 */
package cameracore;

public enum CameraPhase {
    PENDING_OPEN, OPENING, OPEN, CLOSING, CLOSED, RELEASING, RELEASED
}
