/*
 * Stand-in for the media player's listener dispatch: holds the listener.
 */
package dispatch;

public final class ListenerDispatcher {
    public final Object listener;

    public ListenerDispatcher(Object listener) {
        this.listener = listener;
    }
}
