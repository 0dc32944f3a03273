package app.core;

import android.content.Context;

/**
 * The application context that the camera controllers use. Whoever creates the plug-in's view sets
 * it from the view's Context.
 */
public final class AppContext {
    private static Context context;

    private AppContext() {
    }

    public static Context get() {
        return context;
    }

    public static void set(Context value) {
        context = value.getApplicationContext();
    }
}
