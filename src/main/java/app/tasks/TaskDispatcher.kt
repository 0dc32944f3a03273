/*
 * Runs one of many small deferred actions, picked by the integer code, each pairing a receiver
 * object with a single argument. run() casts the payload and the argument to the types its branch
 * expects, so a code paired with objects of the wrong types fails with a ClassCastException. Most
 * branches hand the argument to a callback, a completer, a channel or a queue owned by the
 * payload, while a few change shared state on it, such as playback acknowledgements, camera stream
 * futures or work registry sets. Any code outside 0 to 28 schedules a delayed startup task on the
 * main looper.
 */
package app.tasks

import cameracore.CameraPhase
import cameracore.CameraStatus
import cameracore.CameraTask
import cameracore.ManagedSurface
import cameracore.ObserverBinding
import cameracore.PreviewSurfaceCallback

import app.camera.OverlayView

import dispatch.IntentProcessor
import dispatch.ListenerDispatcher

import webview.InstanceRegistry
import webview.ScriptChannel

import media.MediaTimeline
import media.PeriodInfo

import preview.PreviewController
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

import androidx.camera.core.Logger
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.os.HandlerCompat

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

import startup.StartupTask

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
 * Holds one deferred action: the code chosen in run() decides how the untyped payload and argument
 * are read, and both may be null only where the matching branch accepts a nullable type.
 */
class TaskDispatcher(val payload: Any?, val taskType: Int, val argument: Any?) : Runnable {
    override fun run() {
        when (taskType) {
            8 -> {
                // The value is delivered through the forwarder's target, which is read back as a
                // ResultForwarder, not through the payload itself.
                val forwarder = payload as ResultForwarder
                (forwarder.target as ResultForwarder).deliver(argument)
            }

            9 -> {
                val bridge = (payload as SpeechBridge)
                val speechError = argument as JSONObject
                // The error object is serialized to a JSON string before it crosses the channel,
                // and the method is invoked with no result callback.
                bridge.channel?.invokeMethod("notifyError", speechError.toString(), null)
            }

            10 -> {
                // The token may be null, and it is added as the auth header without a check.
                val token = (payload as String?)
                val activity = (argument as Holder).value as HostActivity
                try {
                    val url = URL(System.getProperty("wallet.url", "https://wallet.example/api/customer/wallet/google"))
                    val http = url.openConnection() as HttpURLConnection
                    http.requestMethod = "GET"
                        http.addRequestProperty("x-auth-token", token)
                        http.addRequestProperty("x-api-key","YOUR_API_KEY")
                    // The request runs on whatever thread runs this task, and the whole response
                    // body is read into memory before parsing.
                    val responseString = http.inputStream.bufferedReader().use { it.readText() }
                    val response = WalletResponse(responseString)
                    // The same host activity is passed both as the context and as the activity
                    // that receives the save-passes result.
                    PayApiClient(activity, activity, WalletApis.api, ApiDefaults.noOptions, ApiClientConfig.standard)
                    .savePasses(response.token, activity)

                } catch (exception: Exception) {
                    // Any failure in the fetch, the parse or the save is only logged, so the
                    // caller gets no signal that the passes were not saved.
                    ErrorLogger.logError(exception, StringBuilder("Error in savePasses: "), "TaskDispatcher")
                }
            }

            11 -> {
                val reply = ReplyHandler(19)
                val channel = (payload as ScriptChannel)
                val registrar = channel.registrar
                // A channel that is not in the instance registry cannot be addressed on the Dart
                // side, so the branch throws instead of posting an unaddressed message.
                val identifier = (registrar.instances as InstanceRegistry).identifierFor(channel)
                    ?: throw IllegalStateException("Could not find identifier for JavaScriptChannel.")
                val api = BridgeChannel(
                    registrar.messenger as ChannelMessenger,
                    "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannelFlutterApi.postMessage",
                    PostMessageCodec(),
                    null
                )
                // The message payload is the list [identifier, message text], which the channel's
                // codec serializes in that order.
                api.post(ArrayList<Any?>(listOf(identifier, argument as String?)), PreviewSurfaceCallback(reply, 18))
            }

            12 -> {
                ((payload as Holder).value as PreviewController).surfaceRequests.offer(argument as SurfaceDemand?)
            }
            13 -> {
                val callback = (payload as SurfaceViewPreview).callback
                // Any earlier request is cancelled before the new one is stored, so only the
                // newest demand can be given a surface.
                callback.cancelPrevious()
                val request = argument as SurfaceDemand
                callback.request = request
                val resolution = request.size as Size
                callback.resolution = resolution
                // Resetting the provided flag lets tryProvide hand a surface to this new request
                // even if an earlier one was already served.
                callback.provided = false
                if (!callback.tryProvide()) {
                    Logger.d("SurfaceViewImpl", "Wait for new Surface creation.")
                    // When no suitable surface exists yet, fixing the holder size to the requested
                    // resolution causes a new surface of that size, for example 1280 by 720, to be
                    // created and then provided.
                    callback.owner.surfaceView.holder.setFixedSize(resolution.width, resolution.height)
                }
            }
            14 -> {
                val preview = payload as TexturePreview
                val request = preview.request
                // The identity check clears the request only if it is the very demand being
                // released, so a newer request stored in the meantime is kept.
                if (request != null && request === argument as SurfaceDemand?) {
                    preview.request = null
                    preview.pendingSurface = null
                }
                val releaseCallback: CameraTask? = preview.releaseCallback
                if (releaseCallback != null) {
                    // The release callback is finished once and then cleared, so a repeat of this
                    // branch will not finish it twice.
                    releaseCallback.finish()
                    preview.releaseCallback = null
                }
            }

            15 -> {
                val source = (payload as ValueSource)
                // The value is sampled once, at the moment this task runs, and that snapshot is
                // what the consumer receives.
                val availableBytesEstimate = source.currentValue()
                (argument as ValueConsumer).accept(availableBytesEstimate)
            }


            16 -> {
                val player = payload as ResolutionTables
                val update = argument as PlaybackUpdate
                // Each update acknowledges some pending operations; for example, with 2 pending
                // and an update acknowledging 1, 1 stays pending and nothing below runs until a
                // later update brings the count to 0.
                player.pendingAcks -= update.operationAcks

                if (update.hasDiscontinuity) {
                    // A discontinuity flag set by an earlier update survives until the count
                    // reaches zero, and the latest reason overwrites earlier ones.
                    player.pendingReason = update.discontinuityReason
                    player.hasPendingDiscontinuity = true
                }
                if (player.pendingAcks == 0) {
                    val timeline: MediaTimeline = (update.newState as PlaybackSnapshot).timeline

                    if (!player.playbackState.timeline.isEmpty() && timeline.isEmpty()) {
                        // Going from a non-empty timeline to an empty one drops the masking window
                        // and position, since they referred to periods that no longer exist.
                        player.maskingWindowIndex = -1
                        player.maskingPositionMs = 0L
                    }
                    if (!timeline.isEmpty()) {
                        val timelines = (timeline as CompositeTimeline).childTimelines
                        val windows = Arrays.asList(*timelines)
                        // Each holder is paired by index with one child timeline, so the counts
                        // must match before the loop assigns them.
                        Checks.verify(windows.size == player.holders.size)
                        for (index in windows.indices) {
                            (player.holders[index] as ViewRefreshTask).timeline = windows[index] as MediaTimeline
                        }
                    }
                    val positionDiscontinuity: Boolean
                    val pendingDiscontinuityBoundaryPosition: Long
                    if (player.hasPendingDiscontinuity) {
                        // Check if the new period is the same as the old one and that the positions match.
                        positionDiscontinuity =
                            !update.newState.periodId.equals(player.playbackState.periodId)
                                    || update.newState.requestedPositionUs != player.playbackState.currentPositionUs
                        // A boundary position is computed only when the period changed or the
                        // requested position differs from the current one.
                        pendingDiscontinuityBoundaryPosition = if (positionDiscontinuity) {
                            // For an empty timeline or an ad period, the requested position is
                            // used as it is, with no period offset.
                            if (timeline.isEmpty() || update.newState.periodId.isAd()) {
                                update.newState.requestedPositionUs
                            } else {
                                val info: PlaybackSnapshot = update.newState
                                val periodId: PeriodId = info.periodId
                                val periodUid: Any? = periodId.periodUid
                                val period: PeriodInfo = player.period
                                // periodByUid fills the shared period object in place, and its
                                // offset is read right after; with a requested position of 1000000
                                // and an offset of 250000 the boundary is 1250000.
                                timeline.periodByUid(periodUid, period)
                                info.requestedPositionUs + period.positionOffsetUs
                            }
                        } else {
                            -9223372036854775807L
                        }
                    } else {
                        pendingDiscontinuityBoundaryPosition = -9223372036854775807L
                        positionDiscontinuity = false
                    }
                    // The pending flag is cleared before the update is applied, so the next batch
                    // of acknowledgements starts with no discontinuity.
                    player.hasPendingDiscontinuity = false
                    player.update(
                        update.newState,
                        1,
                        positionDiscontinuity,
                        player.pendingReason,
                        pendingDiscontinuityBoundaryPosition,
                        -1
                    )
                }
            }


            17 -> {
                val message = argument as QueuedMessage
                try {
                    // Taking and releasing the message's monitor makes this wait until any other
                    // holder of that lock lets go before the message is handled.
                    synchronized(message) {}
                    try {
                        message.target.handle(message.type, message.message)
                    } finally {
                        // The message is marked processed in the finally block, so a waiting
                        // sender is released even when the handler throws.
                        message.markProcessed(true)
                    }
                } catch (failure: PlaybackFailure) {
                    Checks.logWarning(
                        "ExoPlayerImplInternal",
                        "Unexpected error delivering message on external thread.",
                        failure
                    )
                    // After logging, the failure is rethrown unchecked, so it reaches the thread
                    // running this task.
                    throw RuntimeException(failure)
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
                val sink = argument as ResultSink
                try {
                    // The result or the thrown exception goes to the sink; neither escapes this
                    // task.
                    sink.succeed(task.compute())
                }catch (e: Exception){
                    sink.reject(e)
                }
            }
            21 -> {
                val dispatcher = payload as ListenerDispatcher
                // The listener is read while holding the counters' lock, and the event is then
                // sent outside that lock.
                val listener = synchronized(argument as RendererCounters){
                         dispatcher.listener as PlayerListener
                     }
                val collector = listener.owner.analytics
                // The event time is computed for the queue's reading period at the moment of
                // sending.
                collector.sendEvent(collector.eventTimeFor(collector.queue.readingPeriod as PeriodId), 1013, AnalyticsEvent(14))
                }
            22 -> {
                val event = argument as RenderEvent
                val renderer = (payload as Holder).value as MediaRenderer
                val dispatcher = renderer.dispatcher
                // With no handler, the render event is dropped; otherwise it is posted and
                // delivered later on the handler's thread.
                val handler = dispatcher.handler as Handler?
                if (handler != null) {
                    handler.post(DispatchTask(dispatcher, event, 2))
                }
            }
            23 -> {
                val binding = ((payload as PageSession).binding)
                ((binding.controller as PageController).state.loaders.get((argument as PageRequest).key) as UriLoader).setActive(true)

            }
            24 -> {
                val loader = payload as UriLoader
                // The pending flag is cleared before loading starts, so the loader is no longer
                // marked pending while the URI loads.
                loader.pending = false
                loader.load(argument as Uri?)
            }
            25 -> {
                val item = payload as WorkItem
                val state = argument as WorkState
                // onApply runs before the new state is stored, and onChange runs after, so
                // observers of onChange see the new state.
                state.onApply.run()
                item.workState = state
                item.onChange.run()
            }
            26 -> {
                val registry = (payload as WorkRegistry)
                val item = argument as WorkItem

                synchronized(registry){
                        // The active set is copied before this item is added, so the loop below
                        // dispatches the items that were active before this call.
                        val previous = HashSet(registry.active as HashSet<WorkItem>)
                        (registry.pending as HashSet<Any?>).remove(item)
                        registry.active.add(item)
                        val itemState = item.workState
                        val source = itemState?.source
                        // The id mapping is removed unless the item has a state whose source owner
                        // is persistent; a missing state or source counts as not persistent.
                        if (itemState == null || source == null || !(source.owner as WorkUnit).isPersistent()) {
                            if (item.workState?.id() != null) {
                                (registry.byId as HashMap<Any?, Any?>).remove(item.workState?.id())
                            }
                        }

                        // The new item is dispatched first, then each previously active item, all
                        // inside the registry lock.
                        registry.dispatch(item)
                        for (other in previous) {
                            registry.dispatch(other)
                        }


                }
            }
            27 -> {
                val view = payload as CodecorpView
                // The result map may be null and is passed on unchanged, with no result callback.
                view.channel.invokeMethod("CODECORP_RESULT",argument as HashMap<*, *>?,null)
            }
            28 -> {
                (payload as TypefaceReceiver).onTypeface(argument as Typeface?)
            }


            0 -> {
                val config = payload as ThreadConfig
                val backgroundPriority: Int = config.priority
                // The priority and the strict-mode policy apply to the current thread, so the
                // wrapped runnable runs under them; without a policy the thread keeps its existing
                // one.
                android.os.Process.setThreadPriority(backgroundPriority)
                if (config.threadPolicy != null) StrictMode.setThreadPolicy(config.threadPolicy)
                (argument as Runnable).run()
            }

            1 -> {
                val callable = payload as Callable<*>
                val holder = (argument as Holder)
                val completer = holder.value as CallResult
                try {
                    // The callable's value or its exception completes the held result, so callers
                    // waiting on it are always released.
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
                    // get() blocks until the surface's termination future completes, and only then
                    // is the used count lowered.
                    surface.terminationFuture.get()
                    surface.printSurfaceCounts(
                        ManagedSurface.usedCount.decrementAndGet(),
                        ManagedSurface.totalCount.get(),
                        "Surface terminated"
                    )
                } catch (e: Exception) {
                    Logger.w(
                        "DeferrableSurface",
                        "Unexpected surface termination for $surface\nStack Trace:\n$stackTrace"
                    )
                    // The diagnostic message reads the closed flag and use count under the
                    // surface's lock, so the two values are consistent with each other.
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
                    // If the list future is still not done when this runs, the completer fails
                    // with a timeout and the task is cancelled with interruption; a finished list
                    // is left alone.
                    if (!listFuture.isDone) {
                        val timeoutException = TimeoutException("Cannot complete surfaceList within 5000")
                        (argument as CallbackToFutureAdapter.Completer<*>).setException(timeoutException)
                        cancel(true)
                    }
                }
            }
            5 -> {
                val k = (payload as G1_2)
                (k.U as StateHandler).onState(argument as ObserverBinding?)
            }
            6 -> {
                (payload as ObserverBinding).let { binding ->
                    if (!binding.active.get()) return@let
                    val cameraState = argument as CameraStatus
                    val monitor: StreamStateMonitor = binding.observer
                    val phase: CameraPhase? = cameraState.phase
                    when (phase) {
                        CameraPhase.CLOSING, CameraPhase.CLOSED, CameraPhase.RELEASING, CameraPhase.RELEASED -> {
                            monitor.updateState(PreviewView.StreamState.IDLE)
                            // The pending stream future is cancelled only once per start, and
                            // cancel(false) lets a running step finish.
                            if (monitor.streamStarted) {
                                monitor.streamStarted = false
                                (monitor.pendingFuture as ChainedFuture?)?.cancel(false)
                                monitor.pendingFuture = null
                            }
                        }
                        CameraPhase.OPENING, CameraPhase.OPEN, CameraPhase.PENDING_OPEN -> {
                            // A stream already started for this camera is not started again when
                            // further open states arrive.
                            if (monitor.streamStarted) {
                                return@let
                            }
                            monitor.updateState(PreviewView.StreamState.IDLE)
                            // This list is shared by the camera task and the completion task, so
                            // exceptions collected while opening are seen when the chain finishes.
                            val cameraClosedExceptions = ArrayList<Any?>()
                            val cameraInfo = monitor.cameraInfo as Camera2Info
                            val combinedFuture =
                                ChainedFuture.wrap(CallbackToFutureAdapter.getFuture(
                                        CameraTask(
                                            monitor,
                                            cameraInfo,
                                            cameraClosedExceptions
                                        )
                                    ))
                            // Both steps run on the direct executor, so each starts on the thread
                            // that completed the step before it.
                            val firstStep =
                                FutureOps.chain(combinedFuture,
                                    StreamStep(monitor), CameraXExecutors.directExecutor())
                            val chained =
                                FutureOps.chain(firstStep,
                                    FunctionAdapter(StreamStep(monitor)), CameraXExecutors.directExecutor())
                            // The chained future is kept so that a later closing state can cancel
                            // it.
                            monitor.pendingFuture = chained
                            val finisher = CompletionTask(
                                monitor, cameraClosedExceptions, cameraInfo, 16)
                            chained.listen(FutureCallbackTask(chained, 0, finisher), CameraXExecutors.directExecutor())
                            // The started flag is set only after the chain and its listener are in
                            // place.
                            monitor.streamStarted = true
                        }
                        else -> {}
                    }
                }
            }
            7 -> {
                val previewLayout = argument as RelativeLayout
                val manager = a_2.H
                val overlays = manager.v
                val color = manager.w
                // The overlay is added only when both the overlay list and the corners exist. The
                // colour is set before the view is built.
                if (overlays!= null) {
                    // The payload is the corner list for the new overlay and may be null, in which
                    // case nothing is added.
                    val corners: List<*>? = payload as List<*>?
                    if (corners != null){
                        OverlayView.overlayWidth = color
                        try {
                            val overlay = OverlayView(corners)
                            overlay.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                            overlays.add(overlay)
                            // The overlay is both tracked in the list and attached to the preview
                            // layout, and invalidate asks for a redraw that shows it.
                            previewLayout.addView(overlay)
                            previewLayout.invalidate()
                        }catch (e: Exception){
                            // A failure while building or adding the overlay is only logged, and
                            // the layout may then hold no overlay for these corners.
                            ErrorLogger.logError(e, StringBuilder("Error in addOverlay: "), "TaskDispatcher")
                        }
                    }
                }
            }
            else -> {
                // On API 28 and above the handler is asynchronous, so its messages are not held
                // back by synchronization barriers on the main looper.
                val handler: Handler = (if (Build.VERSION.SDK_INT >= 28) HandlerCompat.createAsync(Looper.getMainLooper())
                else Handler(Looper.getMainLooper()))
                // nextInt(1000) gives 0 to 999, so the startup task runs between 5000 and 5999
                // milliseconds later; for example, a draw of 437 gives 5437.
                val delayMs = (5000 + Random().nextInt(Math.max(1000, 1))).toLong()
                handler.postDelayed(
                    StartupTask(argument as Context?, 0),
                    delayMs
                )
            }
        }
    }
}
