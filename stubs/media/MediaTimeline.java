/*
 * Stand-in for the media player's timeline: the position offset of each period by uid; a timeline
 * without periods is empty.
 */
package media;

import java.util.HashMap;
import java.util.Map;

public class MediaTimeline {
    public final Map<Object, Long> periodOffsetsUs = new HashMap<>();

    public boolean isEmpty() {
        return periodOffsetsUs.isEmpty();
    }

    public PeriodInfo periodByUid(Object uid, PeriodInfo period) {
        period.uid = uid;
        period.positionOffsetUs = periodOffsetsUs.get(uid);
        return period;
    }
}
