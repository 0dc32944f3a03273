package app.tasks;

/**
 * The reply to a message posted to the engine. kind names the call it answers (19: a JavaScript
 * channel's postMessage, whose reply carries nothing to act on).
 */
public final class ReplyHandler {
    public final int kind;

    public ReplyHandler(int kind) {
        this.kind = kind;
    }
}
