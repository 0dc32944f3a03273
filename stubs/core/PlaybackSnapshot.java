/*
 * Stand-in for the media player's playback info: timeline, playing period, requested and current
 * positions.
 */
package core;

import media.MediaTimeline;

import source.PeriodId;

public final class PlaybackSnapshot {
    public final MediaTimeline timeline;
    public final PeriodId periodId;
    public final long requestedPositionUs;
    public final long currentPositionUs;

    public PlaybackSnapshot(MediaTimeline timeline, PeriodId periodId, long requestedPositionUs, long currentPositionUs) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.requestedPositionUs = requestedPositionUs;
        this.currentPositionUs = currentPositionUs;
    }
}
