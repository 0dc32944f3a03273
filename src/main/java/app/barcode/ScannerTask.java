/*
 * Runs one step of a CodecorpView's camera lifecycle on the handler it is posted to, chosen by
 * action. Actions 0 and 1 are posted together for STOP_CAPTURING, 2 and 3 start the camera, attach
 * the views and set the metering region, and 4 stops and detaches the camera and clears
 * cameraStarted. Any other code, such as 5 from START_CAPTURING, skips the switch and runs the
 * capture-start code after it.
 */
package app.barcode;

import app.tasks.ErrorLogger;

import android.graphics.Rect;
import android.os.Build;
import android.widget.RelativeLayout;

public final class ScannerTask implements Runnable {
    public final CodecorpView owner;
    public final int action;

    public ScannerTask(CodecorpView view, int mode) {
        this.action = mode;
        this.owner = view;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                CodecorpView cv = this.owner;
                cv.scanner.k();
                // The capture-start path below sets camera.c again from the device model.
                if (cv.camera.c) {
                    cv.camera.c = false;
                }
                return;
            }
            case 1: {
                CodecorpView cv = this.owner;
                // Only the child at index 1 is removed, and only when there are at least two.
                if (cv.previewLayout.getChildCount() > 1) {
                    cv.previewLayout.removeView(cv.previewLayout.getChildAt(1));
                }
                return;
            }
            case 2: {
                final CodecorpView cv = this.owner;

                ResultListener rl = new ResultListener(cv);
                com.codecorp.a_2 cs = cv.camera;
                cs.u = rl;
                cs.g.startCamera();
                cs.t_3 = true;

                cv.previewLayout = cv.camera.g.startPreview();

                RelativeLayout root = cv.rootLayout;
                OverlayView overlay = cv.overlay;

                // A preview layout that already has a parent, as on a restart, is detached
                // together with the overlay first, because addView throws IllegalStateException
                // for a view that still has a parent.
                if (cv.previewLayout != null && cv.previewLayout.getParent() != null) {
                    root.removeView(cv.previewLayout);
                    root.removeView(overlay);
                    root.invalidate();
                }
                root.addView(cv.previewLayout);
                // The overlay is added after the preview, so RelativeLayout draws it on top.
                if (!cv.fullScreen) {
                    root.addView(overlay);
                }
                return;
            }
            case 3: {
                CodecorpView cv = this.owner;

                Rect r;
                if (cv.previewLayout == null || cv.fullScreen) {
                    r = new Rect(0, 0, 0, 0);
                } else {
                    BoxSizer bs = cv.boxSizer;
                    com.codecorp.a_2 cs = cv.camera;

                    // = breite des rechtecks
                    float pw = bs.getPreferWidth(cs);
                    float ph = bs.getPreferHeight(cs, cv.squareBox);

                    float caw = bs.cameraMaxWidth(cs) / 2;
                    float cah = bs.cameraMaxHeight(cs) / 2;

                    // Height-derived values go into left and right and width-derived values into
                    // top and bottom, truncated by the int casts: code 2 gives (660, 240, 1260,
                    // 840) for a square box and (735, 240, 1185, 840) for a rectangle.
                    r = new Rect((int) (cah - (ph / 2)), (int) (caw - (pw / 2)), (int) (cah + (ph / 2)), (int) (caw + (pw / 2)));
                }
                cv.scanner.setMeteringRegion(r, true, false, true);
                return;
            }
            case 4: {
                CodecorpView cv = this.owner;
                cv.scanner.k();

                if (com.codecorp.a_2.G == null) {
                    cv.camera.getClass();
                } else {
                    cv.camera.g.stopPreview();
                }

                RelativeLayout rl = cv.rootLayout;
                // Same detach as action 2, so a later start can add the views again.
                if (cv.previewLayout != null && cv.previewLayout.getParent() != null) {
                    rl.removeView(cv.previewLayout);
                    rl.removeView(cv.overlay);
                    rl.invalidate();
                }

                cv.camera.c();
                // Clearing the flag lets scheduleStart post a new start.
                cv.cameraStarted = false;
                return;
            }
        }

        CodecorpView cv = this.owner;

        // Multicode is turned off on any device whose model name starts with "Nexus".
        boolean allowMulticode = !Build.MODEL.startsWith("Nexus");

        int barcodeHighlightColor = cv.highlightColor;
        com.codecorp.a_2 cs = cv.camera;

        if (allowMulticode != cs.c) {
            cs.c = allowMulticode;
        }
        try {
            // = Highlight-Farbe fuer gefundene Barcodes setzen
            cs.w = barcodeHighlightColor;
        } catch (Exception err) {
            ErrorLogger.logError(err, new StringBuilder("Error in setHighLightBarcodes: "), "CDL");
        }

        com.codecorp.b_2 codecorpRuntime = cv.scanner;
        // The scanner fields are set under its lock. initProcessingHandler() runs only while
        // processingHandler is null, so repeated starts do not call it again.
        synchronized (codecorpRuntime) {
            codecorpRuntime.scanning = true;
            codecorpRuntime.frameRequest = 1;

            if (codecorpRuntime.processingHandler == null) {
                codecorpRuntime.initProcessingHandler();
            }
        }
    }
}
