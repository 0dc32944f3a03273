/*
 * Stand-in for the startup library's delayed startup work: records the context of each run.
 */
package startup;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class StartupTask implements Runnable {
    public static final List<Context> runs = new ArrayList<>();

    public final Context context;
    public final int kind;

    public StartupTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        runs.add(context);
    }
}
