/*
 * Stand-in for the camera library's camera state as its observers see it: holds the phase.
 */
package cameracore;

public final class CameraStatus {
    public final CameraPhase phase;

    public CameraStatus(CameraPhase phase) {
        this.phase = phase;
    }
}
