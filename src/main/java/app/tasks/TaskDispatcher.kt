package app.tasks

import cameracore.CameraPhase
import cameracore.CameraStatus
import cameracore.CameraTask
import cameracore.ManagedSurface
import cameracore.ObserverBinding
import cameracore.PreviewSurfaceCallback

import app.camera.OverlayView

import adapters.CallbackAdapters

import dispatch.IntentProcessor
import dispatch.ListenerDispatcher

import webview.InstanceRegistry
import webview.ScriptChannel

import media.MediaTimeline
import media.PeriodInfo

import preview.PreviewController
import preview.PreviewState
import preview.StreamStateMonitor
import preview.StreamStep
import preview.SurfaceViewPreview
import preview.TexturePreview

import util.Checks
import util.ValueSource

import core.CompositeTimeline
import core.PlaybackFailure
import core.PlaybackSnapshot
import core.PlaybackUpdate
import core.PlayerListener
import core.QueuedMessage
import core.RendererCounters
import core.ResolutionTables
import core.SurfaceDemand
import core.ViewRefreshTask

import platform.BridgeChannel
import platform.Computation

import renderer.DispatchTask
import renderer.MediaRenderer
import renderer.RenderEvent

import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.util.Size
import android.view.ViewGroup
import android.widget.RelativeLayout

import app.barcode.CodecorpView

import com.codecorp.a_2

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.measurement.G1_2

import source.PeriodId

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService

import callbacks.CompletionTask
import callbacks.FunctionAdapter
import callbacks.StateHandler

import futures.ChainedFuture
import futures.FutureCallbackTask
import futures.FutureOps
import futures.SurfaceListTask

import speech.ResultForwarder
import speech.SpeechBridge

import wallet.WalletResponse

import pay.WalletApis

import payclient.PayApiClient

import gmsapi.ApiDefaults
import gmsapi.ApiClientConfig

import host.HostActivity

import bridge.Holder

import channels.ChannelMessenger
import channels.PostMessageCodec

import consumers.ValueConsumer

import results.ResultSink

import completion.ResultCompleter

import tracking.AnalyticsEvent

import pages.PageController
import pages.PageRequest
import pages.PageSession

import loading.UriLoader

import work.WorkItem
import work.WorkRegistry
import work.WorkState
import work.WorkUnit

import fonts.TypefaceReceiver

import startup.AsyncHandlers
import startup.StartupTask

import support.ExecutorProvider

import java.net.HttpURLConnection
import java.net.URL
import java.util.Arrays
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeoutException

import org.json.JSONObject

import camerainfo.Camera2Info

/**
 * Runs one of many unrelated tasks chosen by taskType. payload and argument are cast to the types
 * that branch expects, so a mismatched pair fails with ClassCastException only when run()
 * executes.
 */
class TaskDispatcher(val payload: Any?, val taskType: Int, val argument: Any?) : Runnable {
    override fun run() {
        when (taskType) {
            8 -> {
                val t = payload as ResultForwarder
                (t.target as ResultForwarder).deliver(argument)
            }

            9 -> {
                val t = (payload as SpeechBridge)
                val speechError = argument as JSONObject
                t.channel?.invokeMethod("notifyError", speechError.toString(), null)
            }

            10 -> {
                val s = (payload as String?)
                val t = (argument as Holder).value as HostActivity
                try {
                    val url = URL(System.getProperty("wallet.url", "https://wallet.example/api/customer/wallet/google"))
                    // A blocking GET on the thread that runs this task. The payload string is sent
                    // as the x-auth-token header.
                    val http = url.openConnection() as HttpURLConnection
                    http.requestMethod = "GET"
                        http.addRequestProperty("x-auth-token", s)
                        http.addRequestProperty("x-api-key","YOUR_API_KEY")
                    val responseString = http.inputStream.bufferedReader().use { it.readText() }
                    val response = WalletResponse(responseString)
                    // The token from the parsed response is passed to savePasses, with the
                    // activity as both context and caller.
                    PayApiClient(t, t, WalletApis.api, ApiDefaults.noOptions, ApiClientConfig.standard)
                    .savePasses(response.token, t)

                } catch (exception: Exception) {
                    ErrorLogger.logError(exception, StringBuilder("Error in savePasses: "), "TaskDispatcher")
                }
            }

            11 -> {
                val reply = ReplyHandler(19)
                val t = (payload as ScriptChannel)
                val k = t.registrar
                // A channel with no registered identifier fails here before anything is posted.
                val identifier = (k.instances as InstanceRegistry).identifierFor(t)
                    ?: throw IllegalStateException("Could not find identifier for JavaScriptChannel.")
                val api = BridgeChannel(
                    k.messenger as ChannelMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannelFlutterApi.postMessage",
                    PostMessageCodec(),
                    null
                )
                // The message is posted as the pair [identifier, message].
                api.post(ArrayList<Any?>(listOf(identifier, argument as String?)), PreviewSurfaceCallback(reply, 18))
            }

            12 -> {
                ((payload as Holder).value as PreviewController).surfaceRequests.offer(argument as SurfaceDemand?)
            }
            13 -> {
                val callback = (payload as SurfaceViewPreview).callback
                // The previous request is cancelled before the new one is stored, and provided is
                // reset so tryProvide can deliver again.
                callback.cancelPrevious()
                val request = argument as SurfaceDemand
                callback.request = request
                val resolution = request.size as Size
                callback.resolution = resolution
                callback.provided = false
                if (!callback.tryProvide()) {
                    ExecutorProvider.logDebug("SurfaceViewImpl", "Wait for new Surface creation.")
                    // If no surface can be provided yet, the holder is resized to the requested
                    // resolution and the request waits for a new surface.
                    callback.owner.surfaceView.holder.setFixedSize(resolution.width, resolution.height)
                }
            }
            14 -> {
                val preview = payload as TexturePreview
                val request = preview.request
                // This compares identity, so a newer request that replaced this one is not
                // cleared.
                if (request != null && request === argument as SurfaceDemand?) {
                    preview.request = null
                    preview.pendingSurface = null
                }
                val releaseCallback: CameraTask? = preview.releaseCallback
                if (releaseCallback != null) {
                    // The release callback is finished at most once, then cleared.
                    releaseCallback.finish()
                    preview.releaseCallback = null
                }
            }

            15 -> {
                val s = (payload as ValueSource)
                val availableBytesEstimate = s.currentValue()
                (argument as ValueConsumer).accept(availableBytesEstimate)
            }


            16 -> {
                val s = payload as ResolutionTables
                val t = argument as PlaybackUpdate
                // Acks are subtracted for each update, and the snapshot is applied only once the
                // count reaches zero. Earlier updates only record discontinuity data.
                s.pendingAcks -= t.operationAcks

                if (t.hasDiscontinuity) {
                    // A later discontinuity in the same batch overwrites the reason of an earlier
                    // one.
                    s.pendingReason = t.discontinuityReason
                    s.hasPendingDiscontinuity = true
                }
                if (s.pendingAcks == 0) {
                    val start: MediaTimeline = (t.newState as PlaybackSnapshot).timeline

                    // Going from a non-empty timeline to an empty one resets the masking window
                    // index to -1 and the position to 0.
                    if (!s.playbackState.timeline.isEmpty() && start.isEmpty()) {
                        s.maskingWindowIndex = -1
                        s.maskingPositionMs = 0L
                    }
                    if (!start.isEmpty()) {
                        val timelines = (start as CompositeTimeline).childTimelines
                        val windows = Arrays.asList(*timelines)
                        // Holders map one-to-one to child timelines: holder i receives child i, so
                        // the counts must be equal.
                        Checks.verify(windows.size == s.holders.size)
                        for (index in windows.indices) {
                            (s.holders[index] as ViewRefreshTask).timeline = windows[index] as MediaTimeline
                        }
                    }
                    val positionDiscontinuity: Boolean
                    val pendingDiscontinuityBoundaryPosition: Long
                    if (s.hasPendingDiscontinuity) {
                        // Check if the new period is the same as the old one and that the positions match.
                        positionDiscontinuity =
                            !(t.newState as PlaybackSnapshot).periodId.equals(s.playbackState.periodId)
                                    || (t.newState as PlaybackSnapshot).requestedPositionUs != s.playbackState.currentPositionUs
                        pendingDiscontinuityBoundaryPosition = if (positionDiscontinuity) {
                            // For an empty timeline or an ad period, the requested position is
                            // used as is. Otherwise the period's offset is added: requested
                            // 2_000_000 with offset 500_000 gives 2_500_000.
                            if (start.isEmpty() || (t.newState as PlaybackSnapshot).periodId.isAd()) {
                                (t.newState as PlaybackSnapshot).requestedPositionUs
                            } else {
                                val info: PlaybackSnapshot = t.newState as PlaybackSnapshot
                                val periodId: PeriodId = info.periodId
                                val periodUid: Any? = periodId.periodUid
                                val period: PeriodInfo = s.period
                                start.periodByUid(periodUid, period)
                                info.requestedPositionUs + period.positionOffsetUs
                            }
                        } else {
                            -9223372036854775807L
                        }
                    } else {
                        // This passes the same fixed boundary value as the branch where the
                        // position did not change.
                        pendingDiscontinuityBoundaryPosition = -9223372036854775807L
                        positionDiscontinuity = false
                    }
                    // The flag is cleared before update() so the next batch starts clean.
                    // pendingReason is left as it was.
                    s.hasPendingDiscontinuity = false
                    s.update(
                        t.newState as PlaybackSnapshot,
                        1,
                        positionDiscontinuity,
                        s.pendingReason,
                        pendingDiscontinuityBoundaryPosition,
                        -1
                    )
                }
            }


            17 -> {
                val f = argument as QueuedMessage
                try {
                    // Taking and releasing f's monitor makes this wait until any other holder of
                    // that lock lets go before the message is handled.
                    synchronized(f) {}
                    try {
                        f.target.handle(f.type, f.message)
                    } finally {
                        // In finally, so the message counts as processed even if the handler
                        // throws.
                        f.markProcessed(true)
                    }
                } catch (t: PlaybackFailure) {
                    Checks.logWarning(
                        "ExoPlayerImplInternal",
                        "Unexpected error delivering message on external thread.",
                        t
                    )
                    // Only PlaybackFailure is logged and wrapped. Other exceptions propagate
                    // unchanged.
                    throw RuntimeException(t)
                }
            }
            18 -> {
                (payload as JobInfoSchedulerService).jobFinished(argument as JobParameters?, false)
            }
            19 -> {
                IntentProcessor.process(argument as Intent?)
            }
            20 -> {
                val task = (payload as Computation)
                val p = argument as ResultSink
                try {
                    // Exceptions from compute() reject the sink. Errors are not caught.
                    p.succeed(task.compute())
                }catch (e: Exception){
                    p.reject(e)
                }
            }
            21 -> {
                val t = payload as ListenerDispatcher
                // The listener is read while holding the counters' monitor.
                val f = synchronized(argument as RendererCounters){
                         t.listener as PlayerListener
                     }
                val collector = f.owner.analytics
                collector.sendEvent(collector.eventTimeFor(collector.queue.readingPeriod as PeriodId), 1013, AnalyticsEvent(14))
                }
            22 -> {
                val event = argument as RenderEvent
                val t = (payload as Holder).value as MediaRenderer
                val dispatcher = t.dispatcher
                // With no handler, the event is dropped.
                val handler = dispatcher.handler as Handler?
                if (handler != null) {
                    handler.post(DispatchTask(dispatcher, event, 2))
                }
            }
            23 -> {
                val f = ((payload as PageSession).binding)
                ((f.controller as PageController).state.loaders.get((argument as PageRequest).key) as UriLoader).setActive(true)

            }
            24 -> {
                val d = payload as UriLoader
                // pending is cleared before load starts.
                d.pending = false
                d.load(argument as Uri?)
            }
            25 -> {
                val s = payload as WorkItem
                val state = argument as WorkState
                // onApply runs before the state is assigned, and onChange runs after.
                state.onApply.run()
                s.workState = state
                s.onChange.run()
            }
            26 -> {
                val s = (payload as WorkRegistry)
                val item = argument as WorkItem

                synchronized(s){
                        // Active items are copied before this item is added, so it is dispatched
                        // first and then each previously active item.
                        val previous = HashSet(s.active as HashSet<WorkItem>)
                        (s.pending as HashSet<Any?>).remove(item)
                        (s.active as HashSet<WorkItem>).add(item)
                        val itemState = item.workState
                        val source = itemState?.source
                        // Items without a state, without a source, or with a non-persistent owner
                        // are dropped from byId.
                        if (itemState == null || source == null || !(source.owner as WorkUnit).isPersistent()) {
                            if (item.workState?.id() != null) {
                                (s.byId as HashMap<Any?, Any?>).remove(item.workState?.id())
                            }
                        }

                        s.dispatch(item)
                        for (other in previous) {
                            s.dispatch(other)
                        }


                }
            }
            27 -> {
                val s = payload as CodecorpView
                s.channel.invokeMethod("CODECORP_RESULT",argument as HashMap<*, *>?,null)
            }
            28 -> {
                (payload as TypefaceReceiver).onTypeface(argument as Typeface?)
            }


            0 -> {
                val b = payload as ThreadConfig
                val backgroundPriority: Int = b.priority
                // Priority and StrictMode policy apply to the calling thread and stay in effect
                // after the runnable returns.
                android.os.Process.setThreadPriority(backgroundPriority)
                if (b.threadPolicy != null) StrictMode.setThreadPolicy(b.threadPolicy)
                (argument as Runnable).run()
            }

            1 -> {
                val callable = payload as Callable<*>
                val k = (argument as Holder)
                val completer = k.value as CallResult
                try {
                    // Exceptions from call() go to fail(). Errors are not caught.
                    completer.complete(callable.call())
                } catch (e: Exception) {
                    completer.fail(e)
                }
            }
            2 -> {
                FlutterFirebaseMessagingBackgroundService.b0.q(payload as Intent?,
                    argument as CountDownLatch?
                )

            }
            3 -> {
                val surface = payload as ManagedSurface
                val stackTrace = argument as String?
                try {
                    // This blocks until the surface's termination completes. The used count is
                    // decremented only on success.
                    surface.terminationFuture.get()
                    surface.printSurfaceCounts(
                        ManagedSurface.usedCount.decrementAndGet(),
                        ManagedSurface.totalCount.get(),
                        "Surface terminated"
                    )
                } catch (e: Exception) {
                    ExecutorProvider.logWarn(
                        "DeferrableSurface",
                        "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace"
                    )
                    // The lock is held so that closed and useCount are read together for the
                    // message.
                    synchronized(surface.lock) {
                        val message = String.format(
                            "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                            surface, surface.closed, surface.useCount
                        )
                        throw IllegalArgumentException(message, e)
                    }
                }
            }
            4 -> {
                with((payload as SurfaceListTask)) {
                    // Acts only if the list is still pending: the caller is failed with a timeout,
                    // then the future is cancelled with interruption.
                    if (!listFuture.isDone) {
                        val timeoutException = TimeoutException("Cannot complete surfaceList within 5000")
                        (argument as ResultCompleter).failWith(timeoutException)
                        cancel(true)
                    }
                }
            }
            5 -> {
                val k = (payload as G1_2)
                (k.U as StateHandler).onState(argument as ObserverBinding?)
            }
            6 -> {
                (payload as ObserverBinding).let { cameraDevice ->
                    if (!cameraDevice.active.get()) return@let
                    val cameraState = argument as CameraStatus
                    val cameraInternal: StreamStateMonitor = cameraDevice.observer
                    val phase: CameraPhase? = cameraState.phase
                    when (phase) {
                        CameraPhase.CLOSING, CameraPhase.CLOSED, CameraPhase.RELEASING, CameraPhase.RELEASED -> {
                            cameraInternal.updateState(PreviewState.IDLE)
                            // The pending start is cancelled without interruption and forgotten
                            // only if a stream was started. Otherwise only the state is reset.
                            if (cameraInternal.streamStarted) {
                                cameraInternal.streamStarted = false
                                (cameraInternal.pendingFuture as ChainedFuture?)?.cancel(false)
                                cameraInternal.pendingFuture = null
                            }
                        }
                        CameraPhase.OPENING, CameraPhase.OPEN, CameraPhase.PENDING_OPEN -> {
                            // streamStarted stops a second start while one is already chained.
                            if (cameraInternal.streamStarted) {
                                return@let
                            }
                            cameraInternal.updateState(PreviewState.IDLE)
                            // The same list goes to CameraTask and CompletionTask, so the finisher
                            // sees exceptions collected during the start.
                            val cameraClosedExceptions = ArrayList<Any?>()
                            val cameraInfo = cameraInternal.cameraInfo as Camera2Info
                            val combinedFuture =
                                ChainedFuture.wrap(CallbackAdapters.toFuture(
                                        CameraTask(
                                            cameraInternal,
                                            cameraInfo,
                                            cameraClosedExceptions
                                        )
                                    ))
                            // Both steps run on the direct executor, in order, on the thread that
                            // completes the previous future.
                            val firstStep =
                                FutureOps.chain(combinedFuture,
                                    StreamStep(cameraInternal), ExecutorProvider.directExecutor())
                            val chained =
                                FutureOps.chain(firstStep,
                                    FunctionAdapter(StreamStep(cameraInternal)), ExecutorProvider.directExecutor())
                            cameraInternal.pendingFuture = chained
                            val finisher = CompletionTask(
                                cameraInternal, cameraClosedExceptions, cameraInfo, 16)
                            chained.listen(FutureCallbackTask(chained, 0, finisher), ExecutorProvider.directExecutor())
                            // This is set only after the listener is attached. Other phases,
                            // including null, change nothing.
                            cameraInternal.streamStarted = true
                        }
                        else -> {}
                    }
                }
            }
            7 -> {
                val r = argument as RelativeLayout
                val cc = a_2.H
                val objects = cc.v
                val width = cc.w
                // The overlay is added only when both the object list and configs exist. The width
                // is set before the view is built.
                if (objects!= null) {
                    val configs: List<*>? = payload as List<*>?
                    if (configs != null){
                        OverlayView.overlayWidth = width
                        try {
                            val base64 = OverlayView(configs)
                            base64.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            objects.add(base64)
                            r.addView(base64)
                            r.invalidate()
                        }catch (e: Exception){
                            ErrorLogger.logError(e, StringBuilder("Error in addOverlay: "), "TaskDispatcher")
                        }
                    }
                }
            }
            else -> {
                // From API 28 on, an asynchronous handler is used. Earlier versions get a plain
                // main-looper Handler.
                val handler: Handler = (if (Build.VERSION.SDK_INT >= 28) AsyncHandlers.create(Looper.getMainLooper())
                else Handler(Looper.getMainLooper()))
                // Math.max(1000, 1) is always 1000, so nextInt returns 0..999 and the delay falls
                // between 5000 and 5999 ms.
                val delayMs = (5000 + Random().nextInt(Math.max(1000, 1))).toLong()
                handler.postDelayed(
                    StartupTask(argument as Context?, 0),
                    delayMs
                )
            }
        }
    }
}
