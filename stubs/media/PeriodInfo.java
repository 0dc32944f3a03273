package media;

/**
 * Stand-in for the media player's period: filled by MediaTimeline.periodByUid.
 */
public final class PeriodInfo {
    public Object uid;
    public long positionOffsetUs;
}
