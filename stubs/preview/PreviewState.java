package preview;

/**
 * Stand-in for the camera view's preview stream state.
 */
public enum PreviewState {
    IDLE, STREAMING
}
