/*
 * Runs the barcode plug-in end to end through the engine harness. It covers creating the platform
 * view from argument maps, the symbologies and region mode they select, and the error calls sent
 * when arguments are missing or malformed. It also covers the START and STOP method calls for
 * camera and capture, and how decoded results are filtered and forwarded as CODECORP_RESULT calls.
 * Each test reads the SDK's static state only after the main looper has idled.
 */
package app.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import app.calls.Call;
import app.camera.BarcodeResult;
import app.camera.Camera1Controller;

import com.codecorp.J_2;
import com.codecorp.O_2;
import com.codecorp.a_2;
import com.codecorp.b_2;
import com.codecorp.k_2;
import com.codecorp.t_2;
import com.codecorp.u_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** The plug-in's jobs as the engine runs them. */
@RunWith(RobolectricTestRunner.class)
public class CodecorpPluginTest extends EngineHarness {
    @Test
    public void attachingRegistersTheViewFactory() {
        // Creation alone must succeed and expose the root layout as the platform view.
        CodecorpView view = create(params("FULL_SCREEN", "QR Code"));
        assertSame(view.rootLayout, view.getView());
    }

    @Test
    public void creationSwitchesOnTheListedSymbologiesAndStartsTheCamera() {
        // Every symbology is switched on first, so the assertions below show that creation turns
        // off the ones not listed instead of leaving them as they were.
        t_2.a(true);
        u_2.a(true);
        O_2.a(true);
        k_2.a(true);
        Map<String, Object> box = params("DESTINATION_BOX", "QR Code", "EAN-13", "Aztec");
        CodecorpView view = create(box);
        assertTrue(J_2.enabled && t_2.enabled);
        assertFalse(u_2.enabled || O_2.enabled || k_2.enabled);
        // No Camera2 camera in CameraManager: the Camera1 device opens at 1920x1080.
        assertEquals(1, a_2.H.E);
        assertNotNull(((Camera1Controller) a_2.H.g).camera);
        assertSame(view.previewLayout, view.rootLayout.getChildAt(0));
        assertSame(view.overlay, view.rootLayout.getChildAt(1));
        // The 600 by 600 box is centred in a 1920 by 1080 frame: (1920 - 600) / 2 = 660 gives the
        // left and (1080 - 600) / 2 = 240 the top.
        assertEquals(new Rect(660, 240, 1260, 840), b_2.A.meteringRegion);

        // FULL_SCREEN adds only the preview, with no overlay, and leaves the metering region
        // empty; the second creation also replaces the enabled symbologies.
        CodecorpView full = create(params("FULL_SCREEN", "UPC-A"));
        assertTrue(O_2.enabled);
        assertFalse(J_2.enabled || t_2.enabled);
        assertEquals(1, full.rootLayout.getChildCount());
        assertSame(full.previewLayout, full.rootLayout.getChildAt(0));
        assertTrue(b_2.A.meteringRegion.isEmpty());
    }

    @Test
    public void creationErrorsReachTheEngine() {
        // An empty map has no licence key, so the first call to the engine is MISSING_LICENCE.
        Map<String, Object> params = new HashMap<>();
        CodecorpView unlicensed = create(params);
        // The view still answers the camera calls, and a stop clears the started flag.
        assertEquals("started", call("START_CAMERA"));
        assertEquals("stopped", call("STOP_CAMERA_AND_CAPTURING"));
        assertFalse(unlicensed.cameraStarted);
        // Each later creation adds one more argument, so the checks are passed in order: licence,
        // then customer id, then symbologies.
        params.put("licenseKey", "KEY");
        create(params);
        params.put("customerId", "C1");
        // A single String instead of a list of names is reported with the third message.
        params.put("symbologies", "EAN-13");
        create(params);
        params.remove("symbologies");
        // With the symbologies key absent, the engine gets UNFORESEEN_ERROR instead of an
        // ERROR_CODE call.
        create(params);
        String[] expected = {"MISSING_LICENCE", "Customer-ID konnte nicht erkannt werden.",
                "Uebergabe der Barcodes konnten nicht erkannt werden."};
        // Four creations give one call each; an ERROR_CODE call carries its message as the
        // arguments.
        assertEquals(4, sent.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("ERROR_CODE", sent.get(i).method);
            assertEquals(expected[i], sent.get(i).arguments);
        }
        assertEquals("UNFORESEEN_ERROR", sent.get(3).method);
    }

    @Test
    public void methodCallsDriveCameraAndCapture() {
        CodecorpView view = create(params("DESTINATION_BOX", "QR Code"));
        // The listener is read before START_CAMERA to show that starting the camera keeps the one
        // set at creation.
        ResultListener listener = a_2.H.u;
        assertEquals("started", call("START_CAMERA"));
        assertSame(listener, a_2.H.u);

        assertEquals("capturing_started", call("START_CAPTURING"));
        assertTrue(b_2.A.scanning);
        // Starting capture asks for exactly one frame and creates the processing handler.
        assertEquals(1, b_2.A.frameRequest);
        assertNotNull(b_2.A.processingHandler);

        // An extra child of the preview layout is still there right after STOP_CAPTURING and is
        // gone once 700 ms of main-looper time have run, so the stop clears extra children with a
        // delay.
        View highlight = new View(activity);
        view.previewLayout.addView(highlight);
        assertEquals("capturing_stopped", call("STOP_CAPTURING"));
        assertFalse(b_2.A.scanning);
        assertEquals(highlight, view.previewLayout.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(1, view.previewLayout.getChildCount());

        // The old controller is kept so the test can check that the stop released its camera even
        // after a new controller has taken its place.
        Camera1Controller controller = (Camera1Controller) a_2.H.g;
        assertEquals("stopped", call("STOP_CAMERA_AND_CAPTURING"));
        assertEquals(0, view.rootLayout.getChildCount());
        assertFalse(view.cameraStarted);
        assertNotSame(controller, a_2.H.g);
        // The camera is closed on the camera thread, so that looper must idle before camera reads
        // null.
        shadowOf(b_2.A.cameraThread.getLooper()).idle();
        assertNull(controller.camera);
        // A method the handler does not know is answered with notImplemented.
        assertEquals("notImplemented", call("ZOOM"));

        // Restarting the camera rebuilds both children of the root layout.
        assertEquals("started", call("START_CAMERA"));
        assertEquals(2, view.rootLayout.getChildCount());
        view.dispose();
        idle();
        assertEquals(0, view.rootLayout.getChildCount());
        // After dispose the view's channel has no handler, so Messenger answers every later call
        // with notImplemented.
        assertEquals("notImplemented", call("START_CAMERA"));
    }

    @Test
    public void aReportedResultStopsCaptureAndReachesTheEngine() {
        create(params("FULL_SCREEN", "QR Code"));
        call("START_CAPTURING");
        // A status 0 result stops capture and is forwarded, with the library's qrCode name mapped
        // to the engine's QR Code label.
        a_2.H.u.onBarcodeResults(new BarcodeResult[] {new BarcodeResult(0, "hello", "qrCode")});
        idle();
        assertFalse(b_2.A.scanning);
        Call result = sent.get(0);
        assertEquals("CODECORP_RESULT", result.method);
        assertEquals("hello", ((Map) result.arguments).get("data"));
        assertEquals("QR Code", ((Map) result.arguments).get("symbology"));
    }

    /** Labels that the engine gets for the library's names, and the results that are dropped. */
    @Test
    public void resultListenerMapsNamesAndDropsRefusedResults() {
        CodecorpView view = create(params("FULL_SCREEN", "QR Code"));
        // A new listener on the view is driven by hand, with no frames involved.
        ResultListener listener = new ResultListener(view);
        String[][] names = {{"ean13", "EAN-13"}, {"ean8", "EAN-8"}, {"upca", "UPC-A"}, {"code128", "CODE128"},
                {"dataMatrix", "dataMatrix"}};
        // Each batch pairs a named result with a qrCode one; only the first is forwarded, so each
        // batch gives one call.
        for (String[] name : names) {
            listener.onBarcodeResults(new BarcodeResult[] {new BarcodeResult(0, "1", name[0]),
                    new BarcodeResult(0, "2", "qrCode")});
            idle();
            // Removing the call keeps sent empty between batches, which the final assertion relies
            // on.
            Map result = (Map) sent.remove(0).arguments;
            assertEquals(name[1], result.get("symbology"));
            assertEquals("1", result.get("data"));
        }
        // Null and empty arrays send nothing; when the first result has status 2, the whole batch
        // is dropped even though the second has status 0.
        listener.onBarcodeResults(null);
        listener.onBarcodeResults(new BarcodeResult[0]);
        listener.onBarcodeResults(new BarcodeResult[] {new BarcodeResult(2, "1", "qrCode"),
                new BarcodeResult(0, "2", "qrCode")});
        idle();
        assertEquals(new ArrayList<Call>(), sent);
    }
}
