package core;

import media.MediaTimeline;

/**
 * Stand-in for the media player's holder of one playlist item: its timeline.
 */
public final class ViewRefreshTask {
    public MediaTimeline timeline;
}
