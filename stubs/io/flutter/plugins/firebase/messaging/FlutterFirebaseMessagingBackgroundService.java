/*
 * Stand-in for the messaging plug-in's background service: b0 is its background executor.
 */
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public final class FlutterFirebaseMessagingBackgroundService {
    public static BackgroundExecutor b0;

    /** Runs a message intent in the background; records it and counts the latch down when done. */
    public static final class BackgroundExecutor {
        public final List<Intent> intents = new ArrayList<>();

        public void q(Intent intent, CountDownLatch latch) {
            intents.add(intent);
            if (latch != null) {
                latch.countDown();
            }
        }
    }
}
