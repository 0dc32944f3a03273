/*
 * Stand-in for the media player's renderer: its event dispatcher.
 */
package renderer;

import java.util.ArrayList;
import java.util.List;

public final class MediaRenderer {
    public final EventDispatcher dispatcher = new EventDispatcher();

    /** Delivers events on its handler; records what it delivered. */
    public static final class EventDispatcher {
        public Object handler;
        public final List<RenderEvent> delivered = new ArrayList<>();
    }
}
