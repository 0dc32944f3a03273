/*
 * Stand-in for the camera library's future chain: a future that steps are chained onto.
 */
package futures;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class ChainedFuture extends ForwardingListenableFuture.SimpleForwardingListenableFuture<Object> {
    private ChainedFuture(ListenableFuture<Object> future) {
        super(future);
    }

    public static ChainedFuture wrap(ListenableFuture<Object> future) {
        return new ChainedFuture(future);
    }

    public void listen(Runnable listener, Executor executor) {
        addListener(listener, executor);
    }
}
