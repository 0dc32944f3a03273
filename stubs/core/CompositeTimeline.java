/*
 * Stand-in for the media player's playlist timeline: the child timelines, whose periods it holds.
 */
package core;

import media.MediaTimeline;

public final class CompositeTimeline extends MediaTimeline {
    public final MediaTimeline[] childTimelines;

    public CompositeTimeline(MediaTimeline... childTimelines) {
        this.childTimelines = childTimelines;
        for (MediaTimeline child : childTimelines) {
            periodOffsetsUs.putAll(child.periodOffsetsUs);
        }
    }
}
