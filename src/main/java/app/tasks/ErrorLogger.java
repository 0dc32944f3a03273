package app.tasks;

import android.util.Log;

/**
 * Logs a failure under the given tag, with the message that the caller has started in prefix.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void logError(Throwable error, StringBuilder prefix, String tag) {
        Log.e(tag, prefix.append(error).toString(), error);
    }

    public static void logException(Throwable error, StringBuilder prefix, String tag) {
        logError(error, prefix, tag);
    }

    /**
     * The decoder resolution codes that BoxSizer and CameraUtils use.
     */
    public static String resolutionName(int resolution) {
        switch (resolution) {
            case 1:
                return "3840x2160";
            case 2:
                return "1920x1080";
            case 3:
                return "1280x720";
            case 4:
                return "640x360";
            default:
                return "unknown(" + resolution + ")";
        }
    }
}
