/*
 * Stand-in for the camera library's completer: failWith fails its future.
 */
package completion;

import com.google.common.util.concurrent.SettableFuture;

public final class ResultCompleter {
    public final SettableFuture<Object> future = SettableFuture.create();

    public void failWith(Exception error) {
        future.setException(error);
    }
}
