// Stand-in for the barcode SDK's camera settings: the one settings object that the camera
// controllers read and write (CURRENT and instance are the same object). It only holds values.
package com.codecorp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ConditionVariable;
import android.util.Size;
import android.view.SurfaceHolder;

import app.camera.CameraController;
import app.core.AppContext;

import java.util.ArrayList;

public final class CameraSettings {
    public static final CameraSettings CURRENT = new CameraSettings();
    public static final CameraSettings instance = CURRENT;

    /** The controller made for these settings; each controller sets itself here. */
    public CameraController controller;
    /** Kept values, e.g. "custom_exposure_comp_val"; taken from AppContext when it is set. */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /** Open while no Camera1 close is pending. */
    public final ConditionVariable closeCondition = new ConditionVariable(true);
    /** Open while no Camera2 release is pending. */
    public final ConditionVariable cameraClosedLatch = new ConditionVariable(true);
    public boolean previewEnabled = true;
    public SurfaceHolder surfaceHolder;
    /** 1 back, 2 front. */
    public int cameraFacing = 1;
    /** Resolution codes of CameraUtils.resolutionSize: 1 3840x2160, 2 1920x1080, 3 1280x720, 4 640x360. */
    public int decoderResolution = 3;
    public int resolution = 3;
    public Size previewSize;
    public int rotation;
    public int previewFormat;
    public float zoom = 1f;
    /** 1 off, 2 on. */
    public int flashMode = 1;
    public int torchMode = 1;
    /** 1 continuous autofocus, 2 fixed distance (focusDistance, in inches). */
    public int focusMode = 1;
    public float focusDistance;
    public boolean autoFocusing;
    public boolean whiteBalanceEnabled;
    public String whiteBalanceMode;
    public String awbMode = "CONTROL_AWB_MODE_AUTO";
    public int exposureCompensation;
    /** Nanoseconds. */
    public long exposureTime;
    public int exposureMode;
    public int agcMode;
    /** Camera1's "iso" parameter. */
    public String isoValue;
    public String sensitivityBoost;
    public int sensitivity;
    /** Run on the main thread for each scanned preview frame (Camera1), image (Camera2) or analysed frame (CameraX). */
    public final ArrayList<Runnable> previewFrameListeners = new ArrayList<>();
    public final ArrayList<Runnable> shutterListeners = new ArrayList<>();
    public final ArrayList<Runnable> callbacks = new ArrayList<>();

    private CameraSettings() {
        Context context = AppContext.get();
        if (context != null) {
            preferences = context.getSharedPreferences("camera_settings", Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    public void setSensitivityBoost(String value) {
        sensitivityBoost = value;
    }
}
