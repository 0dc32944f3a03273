/*
 * Stand-in for the media player's playback info update from its playback thread.
 */
package core;

public final class PlaybackUpdate {
    public final Object newState;
    public final int operationAcks;
    public final boolean hasDiscontinuity;
    public final int discontinuityReason;

    public PlaybackUpdate(Object newState, int operationAcks, boolean hasDiscontinuity, int discontinuityReason) {
        this.newState = newState;
        this.operationAcks = operationAcks;
        this.hasDiscontinuity = hasDiscontinuity;
        this.discontinuityReason = discontinuityReason;
    }
}
