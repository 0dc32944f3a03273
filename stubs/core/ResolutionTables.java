/*
 * Stand-in for the media player's state: pending acks and discontinuity, the masking window and
 * position, the holders of the child timelines, and the updates it has applied.
 */
package core;

import java.util.ArrayList;
import java.util.List;

import media.PeriodInfo;

public final class ResolutionTables {
    public int pendingAcks;
    public int pendingReason;
    public boolean hasPendingDiscontinuity;
    public PlaybackSnapshot playbackState;
    public int maskingWindowIndex;
    public long maskingPositionMs;
    public final List<Object> holders = new ArrayList<>();
    public final PeriodInfo period = new PeriodInfo();
    /** Each update's arguments after the new state. */
    public final List<Object[]> updates = new ArrayList<>();

    public ResolutionTables(PlaybackSnapshot playbackState) {
        this.playbackState = playbackState;
    }

    public void update(PlaybackSnapshot state, int timelineChangeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityPositionUs, int oldMaskingIndex) {
        playbackState = state;
        updates.add(new Object[] {timelineChangeReason, positionDiscontinuity, discontinuityReason,
                discontinuityPositionUs, oldMaskingIndex});
    }
}
