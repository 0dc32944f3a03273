package app.tasks;

import com.google.common.util.concurrent.SettableFuture;

/**
 * Completes the future of a call with its result or its failure.
 */
public final class CallResult {
    public final SettableFuture<Object> future = SettableFuture.create();

    public void complete(Object value) {
        future.set(value);
    }

    public void fail(Exception error) {
        future.setException(error);
    }
}
