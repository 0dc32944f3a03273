/*
 * Exercises TaskDispatcher for the task types that pass values on to library objects: result
 * forwarding, speech and web view channels, wallet passes, playback updates and messages, renderer
 * events, page loaders and work items. Each test wraps objects in the shapes the dispatcher takes
 * as payload and argument, runs it synchronously, and checks what the objects recorded. Task 10
 * also talks to a local HTTP server, whose URL is handed over through the wallet.url system
 * property. Task 22 needs the main looper to be idled before its posted event is seen.
 */
package app.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.calls.Call;
import app.channels.Channel;
import app.messaging.Messenger;

import bridge.Holder;
import channels.ChannelMessenger;
import com.sun.net.httpserver.HttpServer;
import consumers.ValueConsumer;
import core.*;
import dispatch.ListenerDispatcher;
import fonts.TypefaceReceiver;
import host.HostActivity;
import loading.UriLoader;
import media.MediaTimeline;
import pages.*;
import renderer.*;
import source.PeriodId;
import speech.*;
import tracking.AnalyticsEvent;
import util.ValueSource;
import webview.*;
import work.*;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tasks 8 to 11, 15 to 17, 21 to 26 and 28: the media, web view, wallet and work libraries. */
@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherLibraryTest {
    /**
     * Builds a dispatcher and runs it on the calling thread, so its effects can be checked right
     * after.
     */
    static void run(Object payload, int type, Object argument) {
        new TaskDispatcher(payload, type, argument).run();
    }

    @Test
    public void tasks8_9_15_28HandOnTheValue() throws Exception {
        ResultForwarder forwarder = new ResultForwarder();
        ResultForwarder target = new ResultForwarder();
        forwarder.target = target;
        // Task 8 must pass the argument on to the forwarder's target, which records it.
        run(forwarder, 8, "result");
        assertEquals(Arrays.asList("result"), target.delivered);

        List<Call> calls = new ArrayList<>();
        SpeechBridge speech = new SpeechBridge();
        // With no channel set, the run must neither throw nor send. Once a channel is attached,
        // the error JSON must go out as a notifyError call whose arguments are the JSON text.
        run(speech, 9, new JSONObject());
        speech.channel = new Channel(new Messenger((call, result) -> calls.add(call)), "speech");
        run(speech, 9, new JSONObject().put("errorMsg", "error_no_match"));
        assertEquals("notifyError", calls.get(0).method);
        assertEquals("{\"errorMsg\":\"error_no_match\"}", calls.get(0).arguments);

        ValueConsumer consumer = new ValueConsumer();
        // Task 15 hands the source's value, 42L, to the consumer; task 28 likewise hands the
        // typeface to the receiver.
        run(new ValueSource(42L), 15, consumer);
        assertEquals(Arrays.asList(42L), consumer.accepted);

        TypefaceReceiver receiver = new TypefaceReceiver();
        run(receiver, 28, Typeface.MONOSPACE);
        assertEquals(Arrays.asList(Typeface.MONOSPACE), receiver.received);
    }

    @Test
    public void task10FetchesTheTokenAndSavesPasses() throws Exception {
        AtomicReference<String> header = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the wallet.url property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/customer/wallet/google", exchange -> {
            // The handler records the x-auth-token header, so the test can check that the payload
            // is sent in it, and answers with a JSON body holding the token.
            header.set(exchange.getRequestHeaders().getFirst("x-auth-token"));
            byte[] body = "{\"token\":\"passes-jwt\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("wallet.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/customer/wallet/google");
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).get();
        try {
            run("user-token", 10, new Holder(activity));
            assertEquals("user-token", header.get());
            // The token from the reply must arrive as the "passes" extra of the activity the host
            // starts.
            Intent save = shadowOf(activity).getNextStartedActivity();
            assertEquals("passes-jwt", save.getStringExtra("passes"));
        } finally {
            server.stop(0);
        }
        // After the server has stopped, a run must start no activity, and the failed request must
        // not throw out of run.
        run("user-token", 10, new Holder(activity));
        System.clearProperty("wallet.url");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void task11PostsOnlyForARegisteredChannel() {
        InstanceRegistry instances = new InstanceRegistry();
        ChannelMessenger messenger = new ChannelMessenger();
        ScriptChannel channel = new ScriptChannel(new ScriptChannel.Registrar(instances, messenger));
        try {
            // Without an identifier registered for the channel, task 11 must throw
            // IllegalStateException and send nothing.
            run(channel, 11, "hi");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Could not find identifier for JavaScriptChannel.", e.getMessage());
        }
        assertTrue(messenger.sent.isEmpty());
        // After identifier 7 is registered, the message goes out on the JavaScript channel's
        // postMessage name, with [7, "hi"] as its message.
        instances.identifiers.put(channel, 7L);
        run(channel, 11, "hi");
        assertEquals("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannelFlutterApi.postMessage",
                messenger.sent.get(0)[0]);
        assertEquals(Arrays.asList(7L, "hi"), messenger.sent.get(0)[1]);
    }

    @Test
    public void task16AppliesTheUpdateWhenAcksReachZero() {
        MediaTimeline child = new MediaTimeline();
        child.periodOffsetsUs.put("b", 500_000L);
        ResolutionTables s = new ResolutionTables(new PlaybackSnapshot(new MediaTimeline(), new PeriodId("a", -1), 0, 0));
        ViewRefreshTask holder = new ViewRefreshTask();
        s.holders.add(holder);
        // Two acknowledgements are outstanding, so the first update, which acks one, must record
        // nothing.
        s.pendingAcks = 2;
        PlaybackSnapshot next = new PlaybackSnapshot(new CompositeTimeline(child), new PeriodId("b", -1), 2_000_000, 0);
        run(s, 16, new PlaybackUpdate(next, 1, true, 3));
        assertTrue(s.updates.isEmpty());
        // The second ack brings the count to zero and the update is applied. Its position of
        // 2,000,000 plus child period b's offset of 500,000 gives 2,500,000. The holder is handed
        // the child timeline taken out of the composite.
        run(s, 16, new PlaybackUpdate(next, 1, true, 4));
        assertArrayEquals(new Object[] {1, true, 4, 2_500_000L, -1}, s.updates.get(0));
        assertSame(child, holder.timeline);

        // Masking fields set to other values must be reset to -1 and 0 by the next applied update.
        s.maskingWindowIndex = 3;
        s.maskingPositionMs = 9;
        PeriodId ad = new PeriodId("b", 0);
        // For period ("b", 0), the recorded position is the snapshot's 700 unchanged, since this
        // plain timeline has no offset for b.
        run(s, 16, new PlaybackUpdate(new PlaybackSnapshot(new MediaTimeline(), ad, 700, 0), 0, true, 1));
        assertArrayEquals(new Object[] {1, true, 1, 700L, -1}, s.updates.get(1));
        assertEquals(-1, s.maskingWindowIndex);
        assertEquals(0, s.maskingPositionMs);
        // The last two updates acknowledge nothing, and the two records expected after them both
        // carry false, 2 and the same position value.
        run(s, 16, new PlaybackUpdate(new PlaybackSnapshot(new MediaTimeline(), ad, 0, 0), 0, true, 2));
        run(s, 16, new PlaybackUpdate(new PlaybackSnapshot(new MediaTimeline(), ad, 5, 0), 0, false, 3));
        assertArrayEquals(new Object[] {1, false, 2, -9223372036854775807L, -1}, s.updates.get(2));
        assertArrayEquals(new Object[] {1, false, 2, -9223372036854775807L, -1}, s.updates.get(3));
    }

    @Test
    public void task17MarksProcessedAndWrapsPlaybackFailures() {
        List<String> handled = new ArrayList<>();
        // The handler receives the message's type and payload, and processed must be set after it
        // runs.
        QueuedMessage ok = new QueuedMessage((type, message) -> handled.add(type + ":" + message), 3, "m");
        run(null, 17, ok);
        assertEquals(Arrays.asList("3:m"), handled);
        assertTrue(ok.processed);

        PlaybackFailure failure = new PlaybackFailure("f");
        // A PlaybackFailure thrown by the handler must come out wrapped as the cause of a
        // RuntimeException, while any other runtime exception is rethrown as is. In both cases the
        // message is still marked processed.
        QueuedMessage failing = new QueuedMessage((type, message) -> { throw failure; }, 1, null);
        try {
            run(null, 17, failing);
            fail();
        } catch (RuntimeException e) {
            assertSame(failure, e.getCause());
        }
        assertTrue(failing.processed);
        IllegalStateException other = new IllegalStateException();
        QueuedMessage throwing = new QueuedMessage((type, message) -> { throw other; }, 1, null);
        try {
            run(null, 17, throwing);
            fail();
        } catch (IllegalStateException e) {
            assertSame(other, e);
        }
        assertTrue(throwing.processed);
    }

    @Test
    public void tasks21And22SendEvents() {
        PlayerListener.PeriodQueue queue = new PlayerListener.PeriodQueue();
        // The reading period is set so the sent event can be checked to carry it, together with
        // the code 1013 and kind 14.
        queue.readingPeriod = new PeriodId("r", -1);
        PlayerListener.Analytics analytics = new PlayerListener.Analytics(queue);
        run(new ListenerDispatcher(new PlayerListener(new PlayerListener.Player(analytics))), 21, new RendererCounters());
        Object[] event = analytics.sent.get(0);
        assertSame(queue.readingPeriod, ((Pair<?, ?>) event[0]).first);
        assertEquals(1013, event[1]);
        assertEquals(14, ((AnalyticsEvent) event[2]).kind);

        MediaRenderer renderer = new MediaRenderer();
        RenderEvent render = new RenderEvent();
        // The first run has no handler on the dispatcher and delivers nothing. With a main-looper
        // handler the event is posted rather than delivered inline, so it appears only after
        // idling.
        run(new Holder(renderer), 22, render);
        renderer.dispatcher.handler = new Handler(Looper.getMainLooper());
        run(new Holder(renderer), 22, render);
        assertTrue(renderer.dispatcher.delivered.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(render), renderer.dispatcher.delivered);
    }

    @Test
    public void tasks23And24ActivateAndLoad() {
        UriLoader loader = new UriLoader();
        PageController controller = new PageController();
        controller.state.loaders.put("k", loader);
        // Task 23 looks up the loader by the request's key "k" through the session's controller
        // and activates it.
        run(new PageSession(new PageSession.Binding(controller)), 23, new PageRequest("k"));
        assertTrue(loader.active);
        loader.pending = true;
        Uri uri = Uri.parse("content://pages/1");
        // Task 24 clears the loader's pending flag and records the URI as loaded.
        run(loader, 24, uri);
        assertFalse(loader.pending);
        assertEquals(Arrays.asList(uri), loader.loaded);
    }

    @Test
    public void tasks25And26ApplyAndDispatch() {
        List<String> order = new ArrayList<>();
        WorkItem[] item = new WorkItem[1];
        // Each callback records whether workState was set when it ran, which reveals the order of
        // the two steps.
        item[0] = new WorkItem(() -> order.add("change:" + (item[0].workState != null)));
        WorkState state = new WorkState("id", new WorkState.Source(new WorkUnit(false)),
                () -> order.add("apply:" + (item[0].workState != null)));
        // Task 25 must run the state's apply callback before storing the state on the item, and
        // the item's change callback after.
        run(item[0], 25, state);
        assertEquals(Arrays.asList("apply:false", "change:true"), order);

        WorkRegistry registry = new WorkRegistry();
        WorkItem earlier = new WorkItem(null);
        registry.active.add(earlier);
        registry.pending.add(item[0]);
        registry.byId.put("id", item[0]);
        registry.byId.put("other", earlier);
        // Dispatching the pending item must empty pending and send that item, then the earlier
        // active one. It must also drop the item's id while "other" stays.
        run(registry, 26, item[0]);
        assertEquals(Arrays.asList(item[0], earlier), registry.dispatched);
        assertTrue(registry.pending.isEmpty());
        assertEquals(Collections.singleton("other"), registry.byId.keySet());
        WorkItem kept = new WorkItem(null);
        // A work state whose unit was built with true keeps its id registered. The run dispatches
        // kept third and brings the count to five.
        kept.workState = new WorkState("kept", new WorkState.Source(new WorkUnit(true)), null);
        registry.byId.put("kept", kept);
        run(registry, 26, kept);
        assertSame(kept, registry.dispatched.get(2));
        assertEquals(5, registry.dispatched.size());
        assertTrue(registry.byId.containsKey("kept"));
    }
}
