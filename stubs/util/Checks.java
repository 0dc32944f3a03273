/*
 * Stand-in for the media player's assertion and logging helpers.
 */
package util;

import android.util.Log;

public final class Checks {
    private Checks() {
    }

    public static void verify(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void logWarning(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
