/*
 * Stand-in for the future library's callback listener: hands a done future's value or failure to
 * the callback.
 */
package futures;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.ExecutionException;

public final class FutureCallbackTask implements Runnable {
    public final ChainedFuture future;
    public final int kind;
    public final FutureCallback<Object> callback;

    public FutureCallbackTask(ChainedFuture future, int kind, FutureCallback<Object> callback) {
        this.future = future;
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object value;
        try {
            value = Futures.getDone(future);
        } catch (ExecutionException e) {
            callback.onFailure(e.getCause());
            return;
        } catch (RuntimeException e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(value);
    }
}
