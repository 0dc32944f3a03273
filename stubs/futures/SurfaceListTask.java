/*
 * Stand-in for the camera library's surface list future with a timeout: the list it waits for.
 */
package futures;

import com.google.common.util.concurrent.SettableFuture;

import java.util.List;

public final class SurfaceListTask {
    public final SettableFuture<List<Object>> listFuture = SettableFuture.create();

    public void cancel(boolean mayInterrupt) {
        listFuture.cancel(mayInterrupt);
    }
}
