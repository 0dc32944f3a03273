/*
 * Stand-in for the media player's period: filled by MediaTimeline.periodByUid.
 */
package media;

public final class PeriodInfo {
    public Object uid;
    public long positionOffsetUs;
}
