/*
 * Stand-in for the camera library's callback-to-future helper: the future that the resolver
 * completes.
 */
package adapters;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

public final class CallbackAdapters {
    private CallbackAdapters() {
    }

    public static <T> ListenableFuture<T> toFuture(CallbackToFutureAdapter.Resolver<T> resolver) {
        return CallbackToFutureAdapter.getFuture(resolver);
    }
}
