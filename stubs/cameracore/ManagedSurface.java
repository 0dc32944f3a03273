/*
 * Stand-in for the camera library's deferrable surface: its termination future, its use state
 * and the counts of surfaces in use and in total.
 */
package cameracore;

import android.util.Log;

import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.atomic.AtomicInteger;

public final class ManagedSurface {
    public static final AtomicInteger usedCount = new AtomicInteger();
    public static final AtomicInteger totalCount = new AtomicInteger();

    public final SettableFuture<Void> terminationFuture = SettableFuture.create();
    public final Object lock = new Object();
    public boolean closed;
    public int useCount;

    public void printSurfaceCounts(int used, int total, String message) {
        Log.d("DeferrableSurface", message + "[total_surfaces=" + total + ", used_surfaces=" + used + "]");
    }
}
