/*
 * Plays a fake engine for Robolectric tests. Before each test it grants the camera permission,
 * registers one back-facing Camera1 device and resets the SDK's static state. It then attaches the
 * plug-in to a messenger whose engine side records every call into sent. Tests create the platform
 * view through the registered factory, send method calls through dispatch and run queued
 * main-looper work with idle.
 */
package app.barcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import app.bindings.PluginBinding;
import app.calls.Call;
import app.core.AppContext;
import app.messaging.Messenger;
import app.results.CallResult;

import com.codecorp.CameraSettings;
import com.codecorp.a_2;
import com.codecorp.b_2;

import io.flutter.plugin.platform.PlatformViewRegistry;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the engine: a device with one back camera and the camera permission, a messenger that
 * records the calls the plug-in makes, and CodecorpPlugin attached to a registry.
 */
public abstract class EngineHarness {
    /**
     * This list holds every call the plug-in sends to the engine, in order; tests read it and
     * remove entries from it.
     */
    protected final List<Call> sent = new ArrayList<>();
    protected Messenger messenger;
    protected PlatformViewRegistry registry;
    protected Activity activity;

    @Before
    public void attach() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered with the shadow, so Camera.open can find a back camera.
        ShadowCamera.addCameraInfo(0, back);
        AppContext.set(RuntimeEnvironment.getApplication());
        // The SDK's singletons outlive a test: start each one from a device that just booted.
        a_2.H.g = null;
        a_2.G = null;
        a_2.H.c = false;
        a_2.H.v.clear();
        b_2 runtime = b_2.A;
        runtime.k();
        runtime.touchActive = false;
        runtime.processingHandler = null;
        runtime.cameraThread = null;
        runtime.meteringRegion.setEmpty();
        CameraSettings.CURRENT.closeCondition.open();

        // The engine side ignores the callback and only records the call, so the plug-in never
        // gets a reply.
        messenger = new Messenger((call, callback) -> sent.add(call));
        registry = new PlatformViewRegistry();
        new CodecorpPlugin().onAttachedToEngine(new PluginBinding(messenger, registry));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Creates "CodecorpPlatformView" as the engine does and shows it. */
    protected CodecorpView create(Map<String, Object> params) {
        // 7 is the view id passed to the factory; the cast means the factory under this name must
        // create this view type.
        CodecorpView view = (CodecorpView) registry.factories.get("CodecorpPlatformView").create(activity, 7, params);
        // The view is shown in the activity and the looper idles, so layout and posted start-up
        // work run before the test inspects the view.
        activity.setContentView(view.getView());
        idle();
        return view;
    }

    /**
     * Builds valid creation arguments in a mutable map with a mutable symbologies list, so tests
     * can still edit both.
     */
    protected static Map<String, Object> params(String regionMode, String... symbologies) {
        Map<String, Object> params = new HashMap<>();
        params.put("licenseKey", "KEY");
        params.put("customerId", "C1");
        params.put("regionMode", regionMode);
        params.put("symbologies", new ArrayList<>(Arrays.asList(symbologies)));
        return params;
    }

    /** Sends a method call on the view's channel; the reply, "notImplemented" or "error". */
    protected String call(String method) {
        // A one-element array lets the anonymous result write the reply; it stays null if no reply
        // comes during dispatch or idle.
        Object[] reply = new Object[1];
        // Going through Messenger.dispatch means a channel without a handler is answered with
        // notImplemented; an error reply becomes the string error.
        messenger.dispatch("CodecorpView", new Call(method, null), new CallResult() {
            @Override
            public void success(Object result) {
                reply[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error";
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        idle();
        return (String) reply[0];
    }

    protected static void idle() {
        // This runs only tasks already due on the main looper, so delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
