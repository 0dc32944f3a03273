/*
 * Hosts the camera preview as a platform view and drives the scanner library from a creation map
 * and from method calls on the "CodecorpView" channel. The constructor configures camera and
 * scanner, checks licenseKey and customerId, reads region mode, box shape and colors, registers a
 * ResultListener, enables the requested symbologies and schedules the start. Camera and layout
 * work runs as ScannerTask actions posted to a main-looper handler. cameraStarted is set by
 * scheduleStart and cleared by the stop action, and it keeps a second start from being posted
 * while one is active. Errors go back over the channel as ERROR_CODE or UNFORESEEN_ERROR.
 */
package app.barcode;

import app.calls.Call;

import app.camera.CameraKeys;
import app.camera.LicenseFeature;

import app.channels.Channel;

import app.messaging.CallHandler;
import app.messaging.Messenger;

import app.results.CallResult;

import app.tasks.ErrorLogger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.codecorp.B_2;
import com.codecorp.C_2;
import com.codecorp.D_2;
import com.codecorp.E_2;
import com.codecorp.F_2;
import com.codecorp.G_2;
import com.codecorp.H_2;
import com.codecorp.I_2;
import com.codecorp.J_2;
import com.codecorp.K_2;
import com.codecorp.L_2;
import com.codecorp.M_2;
import com.codecorp.N_2;
import com.codecorp.O_2;
import com.codecorp.P_2;
import com.codecorp.Q_2;
import com.codecorp.S_2;
import com.codecorp.T_2;
import com.codecorp.U_2;
import com.codecorp.g_2;
import com.codecorp.h;
import com.codecorp.i_2;
import com.codecorp.j_2;
import com.codecorp.k_2;
import com.codecorp.l_2;
import com.codecorp.m_2;
import com.codecorp.o_2;
import com.codecorp.q_2;
import com.codecorp.r_2;
import com.codecorp.s_2;
import com.codecorp.u_2;
import com.codecorp.y_2;
import com.codecorp.z_2;

import io.flutter.plugin.platform.PlatformView;

import java.util.ArrayList;
import java.util.Map;

public final class CodecorpView implements PlatformView, CallHandler {
    /**
     * Defaults to true; only a regionMode of DESTINATION_BOX clears it, and while it is true the
     * overlay is not added and the metering region is empty.
     */
    public boolean fullScreen = true;

    // = soll Quadratisch sein ?
    public boolean squareBox = true;

    // = Barcode Highlight ?
    public int highlightColor = Color.MAGENTA;

    public final com.codecorp.b_2 scanner;
    public final com.codecorp.a_2 camera;

    public final BoxSizer boxSizer;
    public final OverlayView overlay;

    public boolean cameraStarted;

    // = RelativeLayout auf dem die Camera Api Ihren Content zeichnet
    public RelativeLayout previewLayout;
    public final RelativeLayout rootLayout;

    /**
     * Bound to the main looper, so every ScannerTask runs on the UI thread in posting order.
     */
    public Handler handler;

    public String customerId;
    public String licenseKey;

    /**
     * Raw list from the creation map; the constructor casts its elements to String and matches
     * them case-sensitively.
     */
    public ArrayList symbologies;

    public final Channel channel;

    public CodecorpView(Context context, Messenger messenger, Map data) {
        channel = new Channel(messenger, "CodecorpView");
        channel.setMethodCallHandler(this);

        camera = com.codecorp.a_2.H;

        try {
            // E is read back after c() rather than assumed to still be 2. An empty region is
            // passed only for values other than 3 and 4, and only while runtime.touchActive is off.
            camera.E = 2;
            camera.c();
            int cameraApi = camera.E;
            if (cameraApi != 4 && cameraApi != 3) {
                com.codecorp.b_2 runtime = com.codecorp.b_2.A;
                if (!runtime.touchActive) {
                    runtime.setMeteringRegion(new Rect(0, 0, 0, 0), false, true, false);
                }
            }
            camera.b();
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("unable to setCameraAPI: "), "CDL");
        }

        scanner = com.codecorp.b_2.A;
        com.codecorp.c_2 instance = com.codecorp.c_2.k;

        scanner.j = true;
        instance.f.contains(LicenseFeature.multicode);
        scanner.c = 1;

        scanner.k();
        // BoxSizer maps resolution code 2 to 1080x1920, so the destination box later comes out 600
        // wide and 600 or 450 high.
        camera.g.setDecoderResolution(2);

        CameraKeys cameraKeys = CameraKeys.instance;
        cameraKeys.getClass();
        CameraKeys.init();
        cameraKeys.enabled = true;

        // The layout, overlay and handler are created before the map checks below, so getView()
        // and dispose() still work when construction returns early.
        rootLayout = new RelativeLayout(context);
        boxSizer = new BoxSizer();
        overlay = new OverlayView(context, camera);
        overlay.setDebugMode(false);
        handler = new Handler(Looper.getMainLooper());

        // Returning here leaves cameraStarted false.
        if (!data.containsKey("licenseKey")) {
            this.sendError("MISSING_LICENCE");
            return;
        }
        if (!data.containsKey("customerId")) {
            this.sendError("Customer-ID konnte nicht erkannt werden.");
            return;
        }

        // A key that is present with a null value passes the checks above and stores null.
        licenseKey = (String) data.get("licenseKey");
        customerId = (String) data.get("customerId");

        // A value of the wrong type throws ClassCastException in these casts, which sends an error
        // and skips the license and start steps.
        try {
            symbologies = (ArrayList) data.get("symbologies");
            String regionMode = (String) data.get("regionMode");
            String borderColor = (String) data.get("DESTINATION_BOX_BORDER_COLOR");
            Integer borderWidth = (Integer) data.get("DESTINATION_BOX_BORDER_WIDTH");
            String dbShape = (String) data.get("DESTINATION_BOX_BORDER_SQUARE");
            String highlightColor = (String) data.get("BARCODE_HIGHLIGHT_COLOR");

            if (regionMode == null) {
                regionMode = "FULL_SCREEN";
            }
            if (dbShape == null) {
                dbShape = "SQUARE";
            }

            // Unrecognised values leave fullScreen and squareBox at their defaults of true.
            if (regionMode.equalsIgnoreCase("FULL_SCREEN")) {
                fullScreen = true;
            } else if (regionMode.equalsIgnoreCase("DESTINATION_BOX")) {
                fullScreen = false;
            }

            if (dbShape.equalsIgnoreCase("SQUARE")) {
                squareBox = true;
            } else if (dbShape.equalsIgnoreCase("RECTANGLE")) {
                squareBox = false;
            }

            this.highlightColor = boxSizer.parseColor(highlightColor);

            // A null color, or a null or negative width, leaves the overlay at its defaults of
            // magenta and 4.
            overlay.setColor(borderColor);
            overlay.setStrokeWidth(borderWidth);
            overlay.setIsSquare(squareBox);
        } catch (Exception ignore) {
            this.sendError("Uebergabe der Barcodes konnten nicht erkannt werden.");
            return;
        }

        try {
            // The customer id is stored on the shared instance before the license key and listener
            // are passed in.
            instance.a = customerId;
            ResultListener rl = new ResultListener(this);

            instance.c(licenseKey, rl);

            // Symbologies are reset first so only the requested ones stay enabled. Names other
            // than the five handled cases are ignored, and a missing symbologies list throws in
            // the loop, which is reported as UNFORESEEN_ERROR without starting.
            disableAllSymbologies();
            for (Object symbology : symbologies) {
                switch ((String) symbology) {
                    case "EAN-13":
                        com.codecorp.t_2.a(true);
                        break;
                    case "EAN-8":
                        u_2.a(true);
                        break;
                    case "UPC-A":
                        O_2.a(true);
                        break;
                    case "CODE128":
                        k_2.a(true);
                        break;
                    case "QR Code":
                        J_2.e(true);
                        break;
                }
            }

            scheduleStart();
        } catch (Exception ex) {
            channel.invokeMethod("UNFORESEEN_ERROR", ex.getMessage(), null);
        }
    }

    @Override
    public final View getView() {
        return rootLayout;
    }

    @Override
    public final void dispose() {
        // The handler is detached first so no further calls arrive; the stop action is posted only
        // if a start was scheduled.
        channel.setMethodCallHandler(null);

        if (cameraStarted) {
            handler.post(new ScannerTask(this, 4));
        }
    }

    @Override
    public final void onMethodCall(Call call, CallResult result) {
        switch ((String) call.method) {
            case "START_CAMERA": {
                // Replies "started" even when scheduleStart returns early because the camera is
                // already started.
                scheduleStart();
                result.success("started");
                break;
            }
            case "START_CAPTURING": {
                // Action 5 has no case in ScannerTask, so it runs the capture-start code after
                // that switch.
                handler.post(new ScannerTask(this, 5));
                camera.g.setFocus(1);

                result.success("capturing_started");
                break;
            }
            case "STOP_CAMERA_AND_CAPTURING": {
                if (cameraStarted) {
                    handler.post(new ScannerTask(this, 4));
                }
                result.success("stopped");
                break;
            }
            case "STOP_CAPTURING": {
                // Action 0 runs now and action 1 removes the preview layout's second child after
                // 700 ms, the same pair ResultListener posts after a hit.
                handler.post(new ScannerTask(this, 0));
                handler.postDelayed(new ScannerTask(this, 1), 700);

                result.success("capturing_stopped");
                break;
            }
            default:
                result.notImplemented();
        }
    }

    public final void sendError(String errorMessage) {
        channel.invokeMethod("ERROR_CODE", errorMessage, null);
    }

    public final void scheduleStart() {
        if (cameraStarted) {
            return;
        }

        // The flag is set before posting, so a repeat call before the tasks run posts nothing.
        // Action 2 attaches the preview before action 3 reads previewLayout for the metering
        // region, and the handler keeps that order.
        cameraStarted = true;
        handler.post(new ScannerTask(this, 2));
        handler.post(new ScannerTask(this, 3));
    }

    /**
     * Switches off the symbologies these library calls control, so the constructor's loop leaves
     * only the requested ones on.
     */
    public static void disableAllSymbologies() {
        com.codecorp.f_2.b(false);
        i_2.a();
        l_2.a();
        com.codecorp.n_2.a();
        q_2.b(false);
        com.codecorp.w_2.b();
        r_2.b(false);
        com.codecorp.x_2.a();
        F_2.a();
        H_2.c(false);
        H_2.b();
        I_2.a();
        J_2.e(false);
        J_2.d(false);
        M_2.a();
        N_2.a();
        com.codecorp.e_2.a();
        g_2.a();
        s_2.a();
        B_2.a();
        C_2.a();
        K_2.a();
        T_2.a();
        U_2.a();
        S_2.a();
        Q_2.a();
        h.a(false);
        k_2.a(false);
        j_2.a();
        m_2.a();
        o_2.a();
        com.codecorp.p_2.b(false);
        com.codecorp.p_2.c(false);
        com.codecorp.p_2.d(false);
        com.codecorp.t_2.a(false);
        u_2.a(false);
        y_2.a();
        z_2.a();
        z_2.a();
        E_2.a();
        D_2.a();
        G_2.a();
        L_2.a();
        O_2.a(false);
        P_2.a(false);
    }
}
