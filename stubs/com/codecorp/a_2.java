// Stand-in for the barcode SDK's camera manager: which camera API to use, the controller it made
// for it, the result listener and the highlights of found barcodes.
package com.codecorp;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.view.View;

import app.barcode.ResultListener;
import app.camera.Camera1Controller;
import app.camera.Camera2Controller;
import app.camera.CameraController;
import app.camera.CameraXController;
import app.core.AppContext;

import java.util.ArrayList;

public final class a_2 {
    public static final a_2 H = new a_2();

    /** The controller that c() made last. */
    public static CameraController G;

    /** The camera API: 1 Camera1, 2 Camera2, 3 CameraX. */
    public int E = 1;
    public CameraController g;

    /** Multicode: the decoder reports every barcode of a frame, not only b_2.c of them. */
    public boolean c;
    public ResultListener u;
    /** The preview was requested. */
    public boolean t_3;
    /** The highlight colour. */
    public int w = -65281;
    /** The highlights on screen. */
    public final ArrayList<View> v = new ArrayList<>();

    private a_2() {
    }

    /**
     * Closes the current controller, if any, and makes the one for E. Camera2 needs a camera that
     * CameraManager lists; without one E falls back to Camera1.
     */
    public void c() {
        if (g != null) {
            g.closeCamera();
        }
        if (E == 2 && !hasCamera2()) {
            E = 1;
        }
        switch (E) {
            case 2:
                g = new Camera2Controller(CameraSettings.CURRENT);
                break;
            case 3:
                g = new CameraXController(CameraSettings.CURRENT);
                break;
            default:
                g = new Camera1Controller(CameraSettings.CURRENT);
        }
        G = g;
    }

    private static boolean hasCamera2() {
        CameraManager manager = (CameraManager) AppContext.get().getSystemService(Context.CAMERA_SERVICE);
        try {
            return manager != null && manager.getCameraIdList().length > 0;
        } catch (CameraAccessException e) {
            return false;
        }
    }

    /** Starts the camera thread. */
    public void b() {
        CameraRuntime.INSTANCE.startCameraThread();
    }
}
