/*
 * Stand-in for the camera library's future chaining: the next step runs on the executor once the
 * input future is done.
 */
package futures;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.Executor;

public final class FutureOps {
    private FutureOps() {
    }

    public static ChainedFuture chain(ChainedFuture input, Function<Object, Object> step, Executor executor) {
        return ChainedFuture.wrap(Futures.transform(input, step, executor));
    }

    public static ChainedFuture chain(ChainedFuture input, AsyncFunction<Object, Object> step, Executor executor) {
        return ChainedFuture.wrap(Futures.transformAsync(input, step, executor));
    }
}
