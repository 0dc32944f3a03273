package app.tasks;

import android.os.StrictMode;

/**
 * The priority and StrictMode policy (none: left as it is) that task 0 gives its thread before it
 * runs the runnable.
 */
public final class ThreadConfig {
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;

    public ThreadConfig(int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }
}
