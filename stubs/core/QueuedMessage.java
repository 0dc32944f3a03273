/*
 * Stand-in for the media player's message to a target: type and payload, and whether it has
 * been processed.
 */
package core;

public final class QueuedMessage {
    public final Target target;
    public final int type;
    public final Object message;
    public boolean processed;

    public QueuedMessage(Target target, int type, Object message) {
        this.target = target;
        this.type = type;
        this.message = message;
    }

    public synchronized void markProcessed(boolean delivered) {
        processed = true;
        notifyAll();
    }

    /** What handles the message. */
    public interface Target {
        void handle(int type, Object message) throws PlaybackFailure;
    }
}
