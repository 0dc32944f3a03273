/*
 * Stand-in for the media player's analytics event: the kind of listener call it makes.
 */
package tracking;

public final class AnalyticsEvent {
    public final int kind;

    public AnalyticsEvent(int kind) {
        this.kind = kind;
    }
}
