/*
 * Runs the whole plug-in inside one Robolectric test: main starts that test through JUnit, prints
 * each failure's stack trace and exits with status 0 or 1. The test reads its words from a file
 * and splits them into view creation parameters and steps. It fakes a device with a back camera
 * and camera permission. It then registers the plug-in through a printing messenger, creates the
 * view and plays the steps in order. After each step it drains the main looper, so work the
 * plug-in posts finishes before the next step.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.barcode.CodecorpPlugin;
import app.bindings.PluginBinding;
import app.calls.Call;
import app.camera.Camera1Controller;
import app.messaging.Messenger;
import app.results.CallResult;

import com.codecorp.CameraRuntime;
import com.codecorp.a_2;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Does the Flutter engine's part for the plug-in, inside Robolectric (the Android host): registers
 * the plug-in, creates "CodecorpPlatformView" from key=value creation parameters, sends the method
 * calls it is given in order and prints every reply and every call the plug-in makes back.
 * "--frame FILE" gives Robolectric's camera that image as its next preview frame.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(EngineExample.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The file named by the system property example.args holds one word per line; without that
        // property Paths.get gets null and the test fails.
        List<String> words = Files.readAllLines(Paths.get(System.getProperty("example.args")));
        Map<String, Object> params = new HashMap<>();
        List<String> steps = new ArrayList<>();
        for (String word : words) {
            int eq = word.indexOf('=');
            // The first word without '=' starts the steps, and every later word is a step even if
            // it has '='; for example "a=1", "start", "b=2" gives params {a="1"} and steps [start,
            // b=2].
            if (eq < 0 || !steps.isEmpty()) {
                steps.add(word);
            } else if (word.startsWith("symbologies=")) {
                // A comma list becomes a mutable list of strings; "qrCode,code128" gives a list of
                // two names.
                params.put("symbologies", new ArrayList<>(Arrays.asList(word.substring(eq + 1).split(","))));
            } else if (word.startsWith("DESTINATION_BOX_BORDER_WIDTH=")) {
                // This value must be a decimal integer, or Integer.valueOf throws and the test
                // fails before the view exists.
                params.put("DESTINATION_BOX_BORDER_WIDTH", Integer.valueOf(word.substring(eq + 1)));
            } else {
                // Other values stay strings, and a repeated key keeps its last value.
                params.put(word.substring(0, eq), word.substring(eq + 1));
            }
        }

        // The device: one back-facing camera, and the user has granted the camera permission.
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is the only camera Robolectric's shadow knows.
        ShadowCamera.addCameraInfo(0, back);

        // The engine: its messenger prints what the plug-in sends back.
        Messenger messenger = new Messenger((call, callback) ->
                System.out.println("engine <- " + call.method + " " + call.arguments));
        PlatformViewRegistry registry = new PlatformViewRegistry();
        new CodecorpPlugin().onAttachedToEngine(new PluginBinding(messenger, registry));
        System.out.println("registered view factories: " + registry.factories.keySet());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // View id 0; the parsed map is the creation argument that ViewFactory passes on to the
        // view.
        PlatformView view = registry.factories.get("CodecorpPlatformView").create(activity, 0, params);
        activity.setContentView(view.getView());
        // Runs main-thread work that the view posted while it was created, so the listed children
        // are the ones it ends up with.
        idle();
        System.out.println("view children after start: " + children(view.getView()));

        // "--frame" takes the next step as its file; a trailing "--frame" makes steps.get throw
        // outside the try and fails the test.
        for (int i = 0; i < steps.size(); i++) {
            String step = steps.get(i);
            if (step.equals("--frame")) {
                deliverFrame(steps.get(++i));
                continue;
            }
            try {
                // Each step is sent as a call with null arguments on "CodecorpView"; a
                // RuntimeException is printed and the loop goes on with the next step.
                messenger.dispatch("CodecorpView", new Call(step, null), new Reply(step));
            } catch (RuntimeException e) {
                System.out.println(step + " -> failed: " + e);
            }
            idle();
        }
    }

    /** Hands the image to the open camera as its next NV21 preview frame, then waits for the decoder. */
    private static void deliverFrame(String file) throws Exception {
        // Takes the controller through the cast and reads its open Camera; the frame size follows
        // that camera's preview size.
        Camera camera = ((Camera1Controller) a_2.H.g).camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        BufferedImage gray = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = gray.createGraphics();
        // Scales the image to exactly the preview size while drawing it into the grey image, which
        // keeps only its brightness.
        graphics.drawImage(ImageIO.read(new File(file)), 0, 0, size.width, size.height, null);
        graphics.dispose();
        // NV21 holds w*h luminance bytes followed by interleaved V/U at quarter resolution; for
        // 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // A one-byte-per-pixel grey raster fills the first w*h bytes, the luminance plane.
        gray.getRaster().getDataElements(0, 0, size.width, size.height, nv21);
        // Chroma of 128 means no colour, so the frame stays grey.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        shadowOf(camera).invokePreviewCallback(nv21);
        // The decode task is posted to the processing handler's looper, which does not run by
        // itself under Robolectric; it is drained first, then the main looper takes what the
        // decoder posted back.
        if (CameraRuntime.INSTANCE.processingHandler != null) {
            shadowOf(CameraRuntime.INSTANCE.processingHandler.getLooper()).idle();
        }
        idle();
        ViewGroup layout = a_2.H.g.getPreviewLayout();
        System.out.println("frame " + file + ": preview layout children: " + children(layout));
    }

    private static void idle() {
        // Runs every task queued on the main looper; Robolectric's paused looper runs nothing
        // until it is told to.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists the class names of a group's direct children; any other view, or null, gives "[]".
     */
    private static String children(View view) {
        List<String> names = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                names.add(group.getChildAt(i).getClass().getName());
            }
        }
        return names.toString();
    }

    /** Prints the plug-in's reply to one method call. */
    private static final class Reply implements CallResult {
        /**
         * The method name prefixes every printed reply so it can be matched to its step.
         */
        private final String method;

        Reply(String method) {
            this.method = method;
        }

        @Override
        public void success(Object result) {
            System.out.println(method + " -> " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            System.out.println(method + " -> error " + errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            System.out.println(method + " -> not implemented");
        }
    }
}
