/*
 * Stand-in for a library's intent handler: records the intents it processes.
 */
package dispatch;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class IntentProcessor {
    public static final List<Intent> processed = new ArrayList<>();

    private IntentProcessor() {
    }

    public static void process(Intent intent) {
        processed.add(intent);
    }
}
