/*
 * Stand-in for the media player's internal listener: the player that owns it, whose analytics
 * collector sends events for the period being read.
 */
package core;

import android.os.SystemClock;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import source.PeriodId;

import tracking.AnalyticsEvent;

public final class PlayerListener {
    public final Player owner;

    public PlayerListener(Player owner) {
        this.owner = owner;
    }

    /** The player: its analytics collector. */
    public static final class Player {
        public final Analytics analytics;

        public Player(Analytics analytics) {
            this.analytics = analytics;
        }
    }

    /** The analytics collector: records the events it sends. */
    public static final class Analytics {
        public final PeriodQueue queue;
        public final List<Object[]> sent = new ArrayList<>();

        public Analytics(PeriodQueue queue) {
            this.queue = queue;
        }

        public Pair<PeriodId, Long> eventTimeFor(PeriodId periodId) {
            return Pair.create(periodId, SystemClock.elapsedRealtime());
        }

        public void sendEvent(Pair<PeriodId, Long> eventTime, int eventId, AnalyticsEvent event) {
            sent.add(new Object[] {eventTime, eventId, event});
        }
    }

    /** The queue of media periods: the one being read. */
    public static final class PeriodQueue {
        public Object readingPeriod;
    }
}
