/*
 * Exercises TaskDispatcher for the task types that deal with threads, futures and camera preview
 * surfaces, and for a type that has no case of its own. TaskDispatcher takes a payload, an integer
 * task type and an argument. Each test builds these from plain objects, runs the dispatcher, and
 * then checks the state those objects were left in. Several tests first reset static fields
 * (usedCount, b0, processed, a_2.H.v, StartupTask.runs). The dispatcher's effects land in those
 * fields, and they would otherwise carry over between tests.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Looper;
import android.os.Process;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.Size;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import androidx.camera.view.PreviewView;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.camera.OverlayView;
import app.core.AppContext;

import bridge.Holder;
import callbacks.StateHandler;
import camerainfo.Camera2Info;
import cameracore.*;
import com.codecorp.a_2;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.internal.measurement.G1_2;
import core.SurfaceDemand;
import dispatch.IntentProcessor;
import futures.SurfaceListTask;
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;
import preview.*;
import results.ResultSink;
import startup.StartupTask;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLooper;

/** Tasks 0 to 7, 12 to 14, 18 to 20 and the default: threads, futures, camera surfaces. */
@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherCameraTest {
    /**
     * Builds a dispatcher and runs it on the calling thread, so each effect checked afterwards has
     * already happened, except work the dispatcher posts to a looper.
     */
    static void run(Object payload, int type, Object argument) {
        new TaskDispatcher(payload, type, argument).run();
    }

    /**
     * Blocks until the future settles. Returns the exception it failed with, unwrapped from
     * ExecutionException, or null when it completed normally. A cancelled future makes get throw
     * CancellationException instead.
     */
    static Throwable failure(Future<?> future) throws InterruptedException {
        try {
            future.get();
            return null;
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }

    @Test
    public void task0SetsPriorityAndPolicyThenRuns() throws Exception {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().build();
        Object[] seen = new Object[2];
        // The dispatcher runs on its own thread so the background priority and disk-read policy it
        // applies cannot leak into the test thread. The runnable records both from inside that
        // thread.
        Thread thread = new Thread(new TaskDispatcher(new ThreadConfig(Process.THREAD_PRIORITY_BACKGROUND, policy), 0,
                (Runnable) () -> {
                    seen[0] = Process.getThreadPriority(Process.myTid());
                    seen[1] = StrictMode.getThreadPolicy().toString();
                }));
        thread.start();
        // join makes the writes to seen visible here before the asserts.
        thread.join();
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, seen[0]);
        assertEquals(policy.toString(), seen[1]);
    }

    @Test
    public void tasks1And20CompleteOrFail() throws Exception {
        CallResult completer = new CallResult();
        // The Holder wraps the CallResult, and the callable's value "done" must come back as the
        // future's result.
        run((Callable<Object>) () -> "done", 1, new Holder(completer));
        assertEquals("done", completer.future.get());
        CallResult failing = new CallResult();
        IOException error = new IOException("x");
        // A throwing callable must fail the future with that same exception instance, not a
        // wrapper.
        run((Callable<Object>) () -> { throw error; }, 1, new Holder(failing));
        assertSame(error, failure(failing.future));

        ResultSink sink = new ResultSink();
        // Task 20 takes the sink directly, without a Holder, and is held to the same rule: the
        // value 5 completes it, and a thrown exception fails it unchanged.
        run((platform.Computation) () -> 5, 20, sink);
        assertEquals(5, sink.future.get());
        ResultSink rejected = new ResultSink();
        run((platform.Computation) () -> { throw error; }, 20, rejected);
        assertSame(error, failure(rejected.future));
    }

    @Test
    public void tasks2And19HandOnTheIntent() {
        // A fresh executor starts with an empty intents list, so the assert sees only this run's
        // intent.
        FlutterFirebaseMessagingBackgroundService.b0 = new FlutterFirebaseMessagingBackgroundService.BackgroundExecutor();
        Intent intent = new Intent("message");
        CountDownLatch latch = new CountDownLatch(1);
        // The intent must reach the executor, and the latch must be counted down exactly once,
        // from 1 to 0.
        run(intent, 2, latch);
        assertEquals(Arrays.asList(intent), FlutterFirebaseMessagingBackgroundService.b0.intents);
        assertEquals(0, latch.getCount());

        // processed is static, so it is cleared first. Task 19 takes the intent from the argument
        // and leaves the payload null.
        IntentProcessor.processed.clear();
        run(null, 19, intent);
        assertEquals(Arrays.asList(intent), IntentProcessor.processed);
    }

    @Test
    public void task3WaitsForTerminationOrThrows() throws Exception {
        // With the used count at 2 and the termination future already done, a run must lower the
        // count by one, to 1.
        ManagedSurface.usedCount.set(2);
        ManagedSurface surface = new ManagedSurface();
        surface.terminationFuture.set(null);
        run(surface, 3, "trace");
        assertEquals(1, ManagedSurface.usedCount.get());

        ManagedSurface broken = new ManagedSurface();
        broken.useCount = 3;
        // A termination that fails must raise IllegalArgumentException whose message names the
        // surface, its closed flag and its use count of 3. The used count stays at 1, so nothing
        // is decremented on this path.
        broken.terminationFuture.setException(new IOException());
        try {
            run(broken, 3, "trace");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("DeferrableSurface " + broken + " [closed: false, use_count: 3] terminated with unexpected exception.",
                    e.getMessage());
        }
        assertEquals(1, ManagedSurface.usedCount.get());
    }

    @Test
    public void task4FailsAPendingListWithTheTimeoutOnly() throws Exception {
        SurfaceListTask pending = new SurfaceListTask();
        List<CallbackToFutureAdapter.Completer<Object>> completers = new ArrayList<>();
        // getFuture calls the lambda at once, so completers.get(0) exists before the run.
        Future<Object> list = CallbackToFutureAdapter.getFuture(completer -> completers.add(completer));
        // Task 4 must fail this completer with a TimeoutException carrying the 5000 message, and
        // must cancel the task's own listFuture.
        run(pending, 4, completers.get(0));
        assertEquals("Cannot complete surfaceList within 5000", failure(list).getMessage());
        assertTrue(failure(list) instanceof TimeoutException);
        assertTrue(pending.listFuture.isCancelled());

        Future<Object> untouched = CallbackToFutureAdapter.getFuture(completer -> completers.add(completer));
        // listFuture is already cancelled, so a second run with a new completer must leave that
        // completer's future pending.
        run(pending, 4, completers.get(1));
        assertFalse(untouched.isDone());
    }

    @Test
    public void tasks5And6StartTheStreamOnceAndResetOnClose() {
        Camera2Info info = new Camera2Info();
        StreamStateMonitor monitor = new StreamStateMonitor(info);
        ObserverBinding binding = new ObserverBinding(monitor);
        G1_2 holder = new G1_2();
        // Task 5 stores the binding as the handler's state; the cast holds because a StateHandler
        // is assigned just above.
        holder.U = new StateHandler();
        run(holder, 5, binding);
        assertSame(binding, ((StateHandler) holder.U).state);

        // OPEN starts the stream: one CameraTask is registered with the camera info, and its
        // future is kept as pendingFuture.
        run(binding, 6, new CameraStatus(CameraPhase.OPEN));
        Object started = monitor.pendingFuture;
        // OPENING after the stream has started must not start it again, so the future and the
        // single capture callback stay as they were.
        run(binding, 6, new CameraStatus(CameraPhase.OPENING));
        assertSame(started, monitor.pendingFuture);
        assertEquals(1, info.captureCallbacks.size());
        // The state stays IDLE until the first capture result. Finishing the CameraTask completes
        // its future, which sets STREAMING and clears pendingFuture.
        assertEquals(PreviewView.StreamState.IDLE, monitor.state);
        ((CameraTask) info.captureCallbacks.get(0)).finish();
        assertEquals(PreviewView.StreamState.STREAMING, monitor.state);
        assertNull(monitor.pendingFuture);

        // CLOSED resets the monitor to not started and IDLE. The callbacks are then cleared so the
        // next checks can show that PENDING_OPEN and RELEASING register nothing.
        run(binding, 6, new CameraStatus(CameraPhase.CLOSED));
        assertFalse(monitor.streamStarted);
        assertEquals(PreviewView.StreamState.IDLE, monitor.state);
        info.captureCallbacks.clear();
        run(binding, 6, new CameraStatus(CameraPhase.PENDING_OPEN));
        run(binding, 6, new CameraStatus(CameraPhase.RELEASING));
        assertTrue(info.captureCallbacks.isEmpty());
        assertNull(monitor.pendingFuture);

        // Once the binding is inactive, an OPEN state is ignored and the stream stays unstarted.
        binding.active.set(false);
        run(binding, 6, new CameraStatus(CameraPhase.OPEN));
        assertFalse(monitor.streamStarted);
    }

    @Test
    public void task7AddsTheHighlightInTheSdkColour() {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.set(context);
        RelativeLayout layout = new RelativeLayout(context);
        // a_2.H.v is cleared and a_2.H.w set, so the added overlay can be matched against both
        // afterwards.
        a_2.H.v.clear();
        a_2.H.w = 0xFF00FF00;
        // One polygon of three points must add exactly one overlay. The second run, with a null
        // payload, must add none, which leaves the child count at 1.
        run(Arrays.asList(Arrays.asList(new PointF(1, 1), new PointF(9, 1), new PointF(9, 9))), 7, layout);
        run(null, 7, layout);
        assertEquals(1, layout.getChildCount());
        assertEquals(a_2.H.v, Arrays.asList(layout.getChildAt(0)));
        // The overlay's paint must use the colour placed in a_2.H.w.
        assertEquals(0xFF00FF00, ((OverlayView) layout.getChildAt(0)).paint.getColor());
    }

    @Test
    public void tasks12To14ServeSurfaceRequests() {
        PreviewController controller = new PreviewController();
        SurfaceDemand first = new SurfaceDemand(new Size(640, 480));
        // Task 12 unwraps the controller from the Holder and queues the request at the head of
        // surfaceRequests.
        run(new Holder(controller), 12, first);
        assertSame(first, controller.surfaceRequests.peek());

        SurfaceViewPreview view = new SurfaceViewPreview(new SurfaceView(RuntimeEnvironment.getApplication()));
        // The callback keeps the request but provides nothing yet, because the callback's surface
        // size has not been set.
        run(view, 13, first);
        assertSame(first, view.callback.request);
        assertTrue(first.provided.isEmpty());
        // With the surface size now 320x240, a second request of that size cancels the first, gets
        // exactly one surface, and marks the callback as provided.
        view.callback.surfaceSize = new Size(320, 240);
        SurfaceDemand second = new SurfaceDemand(new Size(320, 240));
        run(view, 13, second);
        assertTrue(first.cancelled);
        assertEquals(1, second.provided.size());
        assertTrue(view.callback.provided);

        TexturePreview texture = new TexturePreview();
        texture.request = first;
        texture.pendingSurface = new Object();
        texture.releaseCallback = new CameraTask(null, new Camera2Info(), new java.util.ArrayList<>());
        // getFuture hands the completer to the CameraTask, so the run can complete the release
        // future.
        Future<Object> released = androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(texture.releaseCallback);
        // A request other than the one held leaves the texture's request in place, but still
        // completes and drops the pending release callback.
        run(texture, 14, second);
        assertSame(first, texture.request);
        assertTrue(released.isDone());
        assertNull(texture.releaseCallback);
        // Running with the held request clears both the request and the pending surface.
        run(texture, 14, first);
        assertNull(texture.request);
        assertNull(texture.pendingSurface);
    }

    @Test
    public void task18FinishesTheJob() {
        JobInfoSchedulerService service = new JobInfoSchedulerService();
        // Task 18 must finish the job and must not ask for a reschedule, as recorded by
        // Robolectric's job service shadow.
        run(service, 18, null);
        ShadowJobService shadow = Shadow.extract(service);
        assertTrue(shadow.getIsJobFinished());
        assertFalse(shadow.getIsRescheduleNeeded());
    }

    @Test
    public void defaultPostsStartupFiveToSixSecondsLater() {
        Context context = RuntimeEnvironment.getApplication();
        StartupTask.runs.clear();
        // 99 has no case of its own, so the dispatcher posts the startup task to the main looper
        // instead of running it now.
        run(null, 99, context);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The next scheduled time minus the current uptime gives the delay, which must lie between
        // 5000 and 5999 ms.
        long delay = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(String.valueOf(delay), delay >= 5000 && delay <= 5999);
        // Advancing to one millisecond short of the delay must not run the startup; the last
        // millisecond runs it once, with the context.
        main.idleFor(Duration.ofMillis(delay - 1));
        assertTrue(StartupTask.runs.isEmpty());
        main.idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(context), StartupTask.runs);
    }
}
