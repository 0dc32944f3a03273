/*
 * Stand-in for the camera view's preview stream state.
 */
package preview;

public enum PreviewState {
    IDLE, STREAMING
}
