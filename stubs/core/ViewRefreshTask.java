/*
 * Stand-in for the media player's holder of one playlist item: its timeline.
 */
package core;

import media.MediaTimeline;

public final class ViewRefreshTask {
    public MediaTimeline timeline;
}
