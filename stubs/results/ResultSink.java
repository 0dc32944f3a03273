/*
 * Stand-in for a library's promise: succeed or reject completes its future.
 */
package results;

import com.google.common.util.concurrent.SettableFuture;

public final class ResultSink {
    public final SettableFuture<Object> future = SettableFuture.create();

    public void succeed(Object value) {
        future.set(value);
    }

    public void reject(Exception error) {
        future.setException(error);
    }
}
