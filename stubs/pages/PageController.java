/*
 * Stand-in for a library's page controller: its state, with the page loaders by key.
 */
package pages;

import java.util.HashMap;
import java.util.Map;

public final class PageController {
    public final State state = new State();

    /** The loaders by key. */
    public static final class State {
        public final Map<Object, Object> loaders = new HashMap<>();
    }
}
