/*
 * Stand-in for the startup library's handler helper: an asynchronous handler on the looper.
 */
package startup;

import android.os.Handler;
import android.os.Looper;

public final class AsyncHandlers {
    private AsyncHandlers() {
    }

    public static Handler create(Looper looper) {
        return Handler.createAsync(looper);
    }
}
