/*
 * Controls one device camera through the legacy android.hardware.Camera API: it opens a camera of
 * the requested facing, applies zoom, flash, focus, white balance, exposure, ISO and
 * stabilisation, starts and stops preview, and copies each requested preview frame's luminance
 * plane into a direct buffer. The shared CameraSettings object supplies the wanted values and
 * receives back what was applied. The public camera field is the handle every call works on, and
 * most camera configuration runs under the lock monitor. openCamera waits on
 * settings.closeCondition, which closeCamera closes, so an open cannot overlap a close that is
 * still in progress. Preview frames flow from onPreviewFrame into copyFrame, which posts a
 * RotationTask to the processing handler once per pending frame request.
 */
package app.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import app.core.AppContext;
import app.reader.ReaderTask;
import app.tasks.ErrorLogger;
import app.util.CameraIdMapper;

import com.codecorp.CameraRuntime;
import com.codecorp.CameraSettings;
import com.codecorp.CameraUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class Camera1Controller implements CameraController, Camera.PreviewCallback {
    /**
     * Shared settings read for the wanted state and written back with applied values such as zoom,
     * flashMode, focusMode, exposureCompensation, previewSize and decoderResolution.
     */
    public final CameraSettings settings;
    /**
     * Monitor held by startPreview, startCamera, stopPreviewSync, openFirstCamera, applyFocusMode
     * and the frame copy in onPreviewFrame; openCamera is synchronized on the controller instance
     * instead.
     */
    public final Object lock = new Object();
    /**
     * Null until openFirstCamera succeeds; most methods dereference it inside a try block, so
     * calls made with no camera end up in that method's catch and are logged.
     */
    public Camera camera;
    /**
     * Index passed to Camera.open; getDisplayOrientation reads this camera's CameraInfo to get
     * sensor orientation and facing.
     */
    public int cameraId;
    public RelativeLayout previewLayout;
    public SurfacePreview previewView;
    /**
     * Supported focus modes captured when the camera opens; setFocus checks them before choosing a
     * continuous mode.
     */
    public List focusModes = null;
    /**
     * Set once an autofocus pass starts, so stopPreview knows to cancel it; stopPreviewSync clears
     * it.
     */
    public boolean autoFocusing = false;
    /**
     * Records whether a caller last asked for preview: startPreview sets it and stopPreview clears
     * it.
     */
    public boolean previewRequested = false;
    /**
     * Sized to width * height of the current preview and reallocated together with frameBuffer
     * whenever that product changes.
     */
    public byte[] frameBytes;
    /**
     * Direct buffer that receives the luminance bytes of a requested frame, rewound to position 0
     * after each copy.
     */
    public ByteBuffer frameBuffer;
    /**
     * True only after camera.startPreview has succeeded in startPreview; it gates triggerAutoFocus
     * and makes stopPreview do nothing when preview is not running.
     */
    public boolean previewing = false;
    public final AutoFocusCallback autoFocusCallback;

    public Camera1Controller(CameraSettings settings) {
        new CameraTask(this, 3);
        autoFocusCallback = new AutoFocusCallback(this);
        this.settings = settings;
        // Registers this controller on the shared settings; setFocus reaches openCamera through
        // settings.controller, so this must run before any focus call.
        settings.controller = this;
    }

    /**
     * Enables or disables video stabilisation only when the camera reports support, but writes the
     * parameters back in every case; any failure is logged with the requested value.
     */
    public final void setEis(boolean set) {
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.isVideoStabilizationSupported()) {
                params.setVideoStabilization(set);
            }
            camera.setParameters(params);
        }
        catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in setEIS(")
                    .append(set).append("): "), "CDL.Camera1");
        }
    }

    public final void setOis(boolean set) {
        try {
            Camera.Parameters params = camera.getParameters();
            // Uses vendor parameter keys, so a camera without "ois-supported" makes get return
            // null and the call ends in the catch below without changing anything; turning OIS off
            // writes the integer 0 through set(String, int).
            if (params.get("ois-supported").equals("true")) {
                if (set) {
                    params.set("ois", "still");
                }
                else {
                    params.set("ois",0);
                }
            }
            camera.setParameters(params);
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in setOIS(")
                    .append(set).append("): "), "CDL.Camera1");
        }
    }

    /**
     * Returns {min, max} exposure compensation steps as reported by the camera, for example {-12,
     * 12}; returns null when the parameters cannot be read.
     */
    public final int[] getExposureCompensationRange() {
        try {
            Camera.Parameters params = camera.getParameters();
            int maxExposureLvl = params.getMaxExposureCompensation();
            int minExposureLvl = params.getMinExposureCompensation();
            return new int[] { minExposureLvl, maxExposureLvl };
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in getExposureCompensationRange(): "), "CDL.Camera1");
        }
        return null;
    }

    /**
     * Camera zoom ratios are hundredths in ascending order, so the first and last entries give the
     * range: a list [100, 150, 200, 400] yields {1.0, 4.0}. Returns null on failure.
     */
    public final float[] getZoomRatios() {
        try {
            Camera.Parameters params = camera.getParameters();
            List<Integer> ratios = params.getZoomRatios();
            float min = (float) ratios.get(0) / 100;
            float max = (float) ratios.get(ratios.size() - 1) / 100;
            return new float[] { min, max };
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in retrieving Zoom Ratios: "), "CDL.Camera1");
        }
        return null;
    }

    /**
     * Creates the layout lazily through startPreview, which also marks preview as requested and
     * may start preview if settings allow it.
     */
    @Override
    public final RelativeLayout getPreviewLayout() {
        if (previewLayout == null) {
            previewLayout = startPreview();
        }
        return this.previewLayout;
    }

    @Override
    public final void resetState() {

    }

    /**
     * Stops preview on the calling thread under the lock; the preview callback is detached first
     * unless the device quirk keeps one registered from openFirstCamera onward.
     */
    public final void stopPreviewSync() {
        try {
            synchronized (lock) {
                if (camera == null) {
                    Log.e("CDL.Camera1", "stopCameraPreviewSynchronous(): mCamera is null!");
                    return;
                }
                if (!DeviceQuirks.usesPersistentPreviewCallback()) {
                    camera.setPreviewCallback(null);
                }
                camera.stopPreview();
                autoFocusing = false;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in stopCameraPreviewSynchronous(): "), "CDL.Camera1");
        }
    }

    /**
     * Clears the request flag, then acts only when a camera exists and preview is running: it
     * cancels an active autofocus pass and hands a CameraTask to the camera thread.
     */
    @Override
    public final void stopPreview() {
        previewRequested = false;
        if (camera != null && previewing) {
            // Cleared before posting, so a repeated call returns without posting another task.
            previewing = false;
            if (autoFocusing) {
                camera.cancelAutoFocus();
            }
            try {
                CameraRuntime.INSTANCE.runOnCameraThread(new CameraTask(this, 1));
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder("Error in stopCameraPreview(): "), "CDL.Camera1");
            }
        }
    }

    /**
     * Builds the SurfacePreview and its RelativeLayout once, returns early when preview is already
     * running, and otherwise configures the camera under the lock and starts preview if
     * settings.previewEnabled is set.
     */
    @Override
    public final RelativeLayout startPreview() {
        previewRequested = true;
        if (previewView == null) {
            previewView = new SurfacePreview(this, AppContext.get());
            if (previewLayout == null) {
                previewLayout = new RelativeLayout(AppContext.get());
                previewLayout.addView(previewView, 0);
            }
        }
        // Already previewing: the layout is returned with no camera calls.
        if (previewing && (previewLayout != null)) {
            return this.previewLayout;
        }
        try {
            synchronized (lock) {
                Objects.toString(settings.surfaceHolder);
                boolean doStartPreview = this.settings.previewEnabled;
                SurfaceHolder holder = this.settings.surfaceHolder;
                // The display is attached only when a surface holder exists and preview is
                // enabled.
                if ((holder != null) && doStartPreview) {
                    camera.setPreviewDisplay(holder);
                }
                int previewDisplayOrientation = getDisplayOrientation();
                camera.setDisplayOrientation(previewDisplayOrientation);
                Log.i("Camera Running", "Camera1");
                setZoom(this.settings.zoom);
                // Flash, focus, white balance and exposure are applied only after
                // camera.startPreview and only when preview is enabled.
                if (this.settings.previewEnabled) {
                    camera.startPreview();
                    this.previewing = true;
                    this.setFlashMode(this.settings.flashMode);
                    this.setFocus(this.settings.focusMode);
                    boolean whiteBalanceSupported = this.settings.whiteBalanceEnabled;
                    this.setWhiteBalance(this.settings.whiteBalanceMode, whiteBalanceSupported);
                    // The stored exposure is clamped to the camera's range: with range {-12, 12} a
                    // stored 20 becomes 12 and a stored -15 becomes -12, while 3 stays 3.
                    this.settings.exposureCompensation = this.settings.preferences.getInt("custom_exposure_comp_val", 0);

                    if (this.settings.exposureCompensation >= this.getExposureCompensationRange()[1]) {
                        this.settings.exposureCompensation = this.getExposureCompensationRange()[1];
                    }
                    else if (this.settings.exposureCompensation <= this.getExposureCompensationRange()[0]) {
                        this.settings.exposureCompensation = this.getExposureCompensationRange()[0];
                    }
                    this.setExposureCompensation();
                }
                // Registers this controller for frames here unless the quirk path already
                // registered it when the camera opened.
                if (!DeviceQuirks.usesPersistentPreviewCallback()) {
                    camera.setPreviewCallback(this);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("startCameraPreview: "), "CDL.Camera1");
        }
        return this.previewLayout;
    }

    @Override
    public final void startCamera() {
        if (!openCamera()) {
            Log.e("CDL.Camera1", "startCameraPreview(): could not start camera!");
            if (!openCamera()) {
                return;
            }
        }
        try {
            synchronized (lock) {
                int previewDisplayOrientation = getDisplayOrientation();
                camera.setDisplayOrientation(previewDisplayOrientation);
                Log.i("Camera Running", "Camera1");
                this.setZoom(this.settings.zoom);
                if (this.settings.previewEnabled) {
                    this.setFlashMode(this.settings.flashMode);
                    this.setFocus(this.settings.focusMode);
                    boolean whiteBalanceSupported = this.settings.whiteBalanceEnabled;
                    this.setWhiteBalance(this.settings.whiteBalanceMode, whiteBalanceSupported);
                    this.settings.exposureCompensation = this.settings.preferences.getInt("custom_exposure_comp_val", 0);

                    if (this.settings.exposureCompensation >= this.getExposureCompensationRange()[1]) {
                        this.settings.exposureCompensation = this.getExposureCompensationRange()[1];
                    }
                    else if (this.settings.exposureCompensation <= this.getExposureCompensationRange()[0]) {
                        this.settings.exposureCompensation = this.getExposureCompensationRange()[0];
                    }
                    this.setExposureCompensation();
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("startCamera: "), "CDL.Camera1");
        }
    }

    @Override
    public final long getTimestamp() {
        return 0;
    }

    /**
     * Always stores the resolution code; with an open camera it maps the code to a target size,
     * asks CameraUtils for a supported preview size, and applies it, returning without change when
     * no size is found.
     */
    @Override
    public final void setDecoderResolution(int decoderResolution) {
        settings.decoderResolution = decoderResolution;
        if (camera == null) {
            return;
        }
        try {
            Size resolution = CameraUtils.resolutionSize(decoderResolution);
            Size previewSize = CameraUtils.choosePreviewSize(camera, resolution.getWidth(), resolution.getHeight());
            if (previewSize == null) {
                resolution.getHeight();
                resolution.getWidth();
                return;
            }
            previewSize.getWidth();
            previewSize.getHeight();
            Camera.Parameters params = camera.getParameters();
            previewSize.getWidth();
            previewSize.getHeight();
            params.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
            // settings.previewSize is updated before setParameters, so it holds the chosen size
            // even if that write throws.
            settings.previewSize = (previewSize);
            camera.setParameters(params);
            // Now set the picture size to whatever the preview size is.
            try {
                // Picture size is written in its own try so a rejected picture size leaves the
                // preview size already applied.
                params.setPictureSize(previewSize.getWidth(), previewSize.getHeight());
                camera.setParameters(params);
            } catch (Exception e) {
                Log.e("CDL.Camera1", "Could not set picture size to match preview size: " +
                        e.getMessage());
            }
        } catch (Exception e) {
            Log.e("CDL.Camera1", "setDecoderResolution(" + ErrorLogger.resolutionName(decoderResolution) + "):" + e.getMessage());
        }
    }

    /**
     * Starts an autofocus pass when the camera is in auto focus mode and previewing.
     */
    public final void triggerAutoFocus() {
        // Only starts a pass when the camera's current focus mode is "auto" and preview is
        // running; continuous modes set by setFocus therefore never start one here.
        Objects.toString(camera);
        int currentFocusMode = this.settings.focusMode;
        if ((camera != null)) {
            String focusMode = null;
            try {
                // If reading the focus mode fails, focusMode stays null and no autofocus is
                // attempted.
                focusMode = camera.getParameters().getFocusMode();
            } catch (Exception e) {
                ErrorLogger.logException(e,  new StringBuilder("Error in getFocusMode(): "), "CDL.Camera1");
            }
            if ((Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) && previewing) {
                try {
                    camera.autoFocus(autoFocusCallback);
                    autoFocusing = true;
                } catch (Exception e) {
                    ErrorLogger.logException(e,  new StringBuilder("mCamera.autoFocus(autoFocusCallback): "), "CDL.Camera1");
                }
            }
        }
    }

    /**
     * With setIt true, the mode is written to the camera and copied to settings only after
     * setParameters succeeds; with setIt false nothing reaches the camera and only the enabled
     * flag is cleared.
     */
    public final void setWhiteBalance(String whiteBalanceMode, boolean setIt) {
        Camera.Parameters params = null;
        try {
            params = camera.getParameters();
            if (params != null) {
                if (setIt) {
                    params.setWhiteBalance(whiteBalanceMode);
                    camera.setParameters(params);
                    this.settings.whiteBalanceEnabled = (true);
                    this.settings.whiteBalanceMode = (whiteBalanceMode);
                } else {
                    this.settings.whiteBalanceEnabled = false;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e,  new StringBuilder("Could not set White Balance mode to ")
                    .append(whiteBalanceMode).append(":"), "CDL.Camera1");
        }
    }

    /**
     * Maps flashMode through CameraIdMapper.ordinal and the SwitchMaps.flash table: case 1 selects
     * torch, case 2 selects off, and any other case leaves the flash mode unchanged while still
     * writing the parameters.
     */
    public final void setFlashMode(int flashMode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Stored before the parameters are written, so settings keep the requested mode even
            // when setParameters throws.
            this.settings.flashMode = (flashMode);
            switch (SwitchMaps.flash[CameraIdMapper.ordinal(flashMode)]) {
                case 1:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    break;
                case 2:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
                default:
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            String fmString = null;
            // The log label is chosen from the raw flashMode value, not from the mapped switch
            // case.
            switch (flashMode) {
                case 1:
                    fmString = "off";
                    break;
                case 2:
                    fmString = "on";
                    break;
                default:
                    break;
            }
            Log.e("CDL.Camera1", "Could not set flash mode to " + fmString + ":" + e.getMessage());
        }
    }

    @Override
    public final int getCameraFacing() {
        return settings.cameraFacing;
    }

    /**
     * Returns the vendor "iso" parameter as the camera reports it, or an empty string when the
     * parameters cannot be read.
     */
    @Override
    public final String getSensitivityBoostValue() {
        try {
            Camera.Parameters params = camera.getParameters();
            return params.get("iso");
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in getSensitivityBoostValue: "), "CDL.Camera1");
        }
        return "";
    }

    /**
     * Writes settings.isoValue under the vendor "iso" key without checking it against
     * getIsoValues.
     */
    @Override
    public final void setSensitivityBoost() {
        try {
            Camera.Parameters params = camera.getParameters();
            params.set("iso", this.settings.isoValue);
            camera.setParameters(params);
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in setting Sensitivity Boost(ISO): "), "CDL.Camera1");
        }
    }

    /**
     * Applies settings.exposureCompensation only when the camera reports a nonzero range and a
     * positive step, since a 0..0 range means exposure compensation is unsupported; the value is
     * not clamped here, which startPreview and startCamera do beforehand.
     */
    @Override
    public final void setExposureCompensation() {
        try {
            Camera.Parameters params = camera.getParameters();
            int minExposureLvl = params.getMinExposureCompensation();
            int maxExposureLvl = params.getMaxExposureCompensation();
            float exposureStep = params.getExposureCompensationStep();
            if (maxExposureLvl != 0 || minExposureLvl != 0) {
                if (exposureStep > 0.0f) {
                    params.setExposureCompensation(this.settings.exposureCompensation);
                    camera.setParameters(params);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in setExposureCompensation(): "), "CDL.Camera1");
        }
    }

    @Override
    public final synchronized boolean openCamera() {
        // Waits up to 5 s for a pending close to finish, but continues after logging if the wait
        // times out.
        if (!settings.closeCondition.block(5000)) {
            Log.e("CDL.Camera1", "openCamera(): Timeout waiting for camera to close!");
        }
        // An already open camera is reused, so repeated calls are cheap.
        if (camera != null) {
            return true;
        }
        // On the camera thread the open runs directly, because posting to that same thread and
        // then waiting on the latch would block the thread that must run the task until the 5 s
        // timeout.
        if (Thread.currentThread() == CameraRuntime.INSTANCE.cameraThread) {
            Log.w("CDL.Camera1", "openCamera() called on background thread!");
            return openFirstCamera();
        }

        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets OpenCameraTask report its result back to this thread.
        final boolean[] success = new boolean[1];
        CameraRuntime.INSTANCE.runOnCameraThread(new OpenCameraTask(this, success, latch, 0));
        try {
            // The returned value of await is ignored; after a timeout the result reflects whatever
            // success flag and camera exist at that moment.
            latch.await(5000, TimeUnit.MILLISECONDS);
            return success[0] && (camera != null);
        } catch (InterruptedException e) {
            Log.e("CDL.Camera1", "Timeout waiting for camera to open");
            return false;
        }
    }

    /**
     * Scans camera indices under the lock and opens the first camera whose facing matches
     * settings.cameraFacing, then configures it.
     */
    public final boolean openFirstCamera() {
        synchronized (lock) {
            int numberOfCameras = Camera.getNumberOfCameras();
            // Stops at the first camera that opens, so no opened camera is left unreleased.
            for (int camIndex = 0; camIndex < numberOfCameras && camera == null; camIndex++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(camIndex, cameraInfo);
                // cameraFacing 1 admits back cameras and 2 admits front cameras; cameras reporting
                // any other facing pass this test regardless of the setting.
                if ((cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_BACK || settings.cameraFacing == 1) &&
                        (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT || settings.cameraFacing == 2)) {

                    try {
                        // From Android M the runtime camera permission is checked; without it a
                        // SecurityException is thrown, caught below and logged, and the loop moves
                        // on to the next index.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(AppContext.get(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                camera = Camera.open(camIndex);
                            } else {
                                throw new SecurityException("Requires camera permission to be granted.");
                            }
                        } else {
                            camera = Camera.open(camIndex);
                        }

                        if (camera != null) {
                            cameraId = camIndex;

                            // Supported focus modes are cached here because setFocus consults them
                            // later without rereading the parameters.
                            Camera.Parameters params = camera.getParameters();
                            params.getSupportedFlashModes();
                            focusModes = params.getSupportedFocusModes();

                            if (DeviceQuirks.usesPersistentPreviewCallback()) {
                                camera.setPreviewCallback(this);
                            }
                            // Runs after camera is assigned, because setDecoderResolution only
                            // stores the value when camera is null.
                            setDecoderResolution(settings.decoderResolution);
                            // Posted to the main handler, so it runs after this method returns and
                            // releases the lock.
                            CameraRuntime.INSTANCE.mainHandler.post(new CameraTask(this, 0));
                            setCenterFocus();
                            setCenterMetering();
                            // Devices flagged by the quirk get the vendor parameter set, which
                            // turns stabilisation off itself; others get video stabilisation
                            // enabled.
                            if (DeviceQuirks.needsGalaxyParameters()) {
                                setGalaxyParameters();
                            } else {
                                setEis(true);
                            }
                        } else {
                            // A null result from Camera.open stops the search at once and reports
                            // failure rather than trying the remaining indices.
                            Log.e("CDL.Camera1", "Could not open camera!");
                            return false;
                        }
                    } catch (Exception e) {
                        Log.e("CDL.Camera1", "Camera.open(): " + e.getMessage());
                    }
                }
            }
            return (camera != null);
        }
    }

    /**
     * Sets the given focus mode under the lock and then calls triggerAutoFocus; returns true when
     * the write succeeded and false after logging a failure.
     */
    public final boolean applyFocusMode(String focusMode) {
        try {
            synchronized (lock) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(focusMode);
                camera.setParameters(parameters);
                triggerAutoFocus();
            }
            return true;
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in setFocusMode(")
                    .append(focusMode).append("): "),
                    "CDL.Camera1");
        }
        return false;
    }

    @Override
    public final boolean setFocus(int mode) {
        if (!settings.controller.openCamera()) {
            return false;
        }
        try {
            switch (SwitchMaps.focusMode[CameraIdMapper.ordinal(mode)]) {
                case 1:
                    // Use continuous-picture if we have it.
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        if (applyFocusMode("continuous-picture")) {
                            // settings.focusMode changes only after a mode was applied, so a
                            // failed or unsupported request leaves the previous value and returns
                            // false.
                            settings.focusMode = mode;
                            return true;
                        }
                    }
                    // Fallback to continuous-video if supported, picture failed.
                    if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        if (applyFocusMode("continuous-video")) {
                            settings.focusMode = mode;
                            return true;
                        }
                    }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("setFocus: "), "CDL.Camera1");
        }
        return false;
    }

    /**
     * Camera.Area coordinates span -1000 to 1000 across the field of view, so the rectangle
     * -250..250 covers the central quarter of the width and height, with weight 1.
     */
    public final void setCenterFocus() {
        ArrayList areas = new ArrayList();
        Rect rect = new Rect(-250, -250, 250, 250);
        areas.add(new Camera.Area(rect, 1));
        try {
            Camera.Parameters params = camera.getParameters();
            // Focus areas are set only when the camera supports at least one, but the parameters
            // are written either way.
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            camera.setParameters(params);
        }
        catch (Exception e) {
            ErrorLogger.logException(e,
                    new StringBuilder("Error in setCenterFocus(): "), "CDL.Camera1");
        }
    }

    /**
     * Uses the same central quarter-width, quarter-height rectangle as setCenterFocus, but for
     * metering areas.
     */
    public final void setCenterMetering() {
        ArrayList areas = new ArrayList();
        Rect rect = new Rect(-250, -250, 250, 250);
        areas.add(new Camera.Area(rect, 1));
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            camera.setParameters(params);
        }
        catch (Exception e) {
            ErrorLogger.logException(e,
                    new StringBuilder("Error in setCenterMetering(): "), "CDL.Camera1");
        }
    }

    @Override
    public final void onPreviewFrame(byte [] previewImage, Camera camera) {
        if (camera != this.camera) {
            Log.e("CDL.Camera1", "Got preview frame for wrong camera!");
            return;
        }
        // Frames are dropped whenever the runtime is not scanning, before any listener work or
        // copy.
        if (!CameraRuntime.INSTANCE.scanning) {
            return; // not scanning
        }
        ArrayList listeners = settings.previewFrameListeners;
        // Registered frame listeners are notified by posting a ReaderTask to the main looper,
        // separate from the buffer copy that follows.
        if ((listeners != null) && (listeners.size() > 0)) {
            try {
                new Handler(Looper.getMainLooper()).post(new ReaderTask(this, 4));
            } catch (Exception e) {
                Log.e("CDL.Camera1", e.getMessage());
            }
        }
        try {
            synchronized (lock) {
                // The copy runs under the lock so it does not interleave with configuration calls
                // that hold the same monitor.
                copyFrame(previewImage);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e,
                    new StringBuilder("Error in onPreviewFrame:"), "CDL.Camera1");
        }
    }

    /**
     * Applies vendor-specific keys: phase autofocus on, spot metering and denoise off when the
     * camera lists values for them, then stabilisation and zero shutter lag.
     */
    public final void setGalaxyParameters() {
        try {
            Camera.Parameters parameters = camera.getParameters();

            // Set auto-focus algorithm to phase-af
            if ((parameters.get("phase-af-values") != null) && (!parameters.get("phase-af").equals("on"))) {
                // Each key is changed only when its supported-values key exists and the current
                // value differs.
                parameters.set("phase-af", "on");
            }

            // Set camera metering mode if required
            if (((parameters.get("metering-values") != null && !parameters.get("metering-values").isEmpty()) ||
                    (parameters.get("auto-exposure-values") != null && !parameters.get("auto-exposure-values").isEmpty()))
                    && !parameters.get("metering").equals("spot")) {
                parameters.set("metering", "spot");
            }

            if ((parameters.get("denoise-values") != null && !parameters.get("denoise-values").isEmpty()) &&
                    !(parameters.get("denoise").equals("denoise-off"))) {
                parameters.set("denoise", "denoise-off");
            }
            // Written before the stabilisation and ZSL changes, which read the parameters again.
            camera.setParameters(parameters);

            DeviceQuirks quirks = DeviceQuirks.INSTANCE;
            String model = Build.MODEL;
            // Models whose name contains one of these identifiers get both EIS and OIS off; all
            // other models get EIS off and OIS on.
            if (!model.contains("SM-G930") &&
                    !model.contains("SM-G891A") && !model.contains("SM-G935")) {
                setEis(false);
                setOis(true);
            }
            else {
                setEis(false);
                setOis(false);
            }

            // Zero shutter lag is handled in its own try, so a failure there is logged on its own
            // after the earlier changes were already written.
            try {
                // Turn on Zero Shutter Lag (ZSL) when the camera supports it.
                Camera.Parameters zslParams = camera.getParameters();
                if (zslParams.get("zsl-values") != null) {
                    zslParams.set("zsl", "on");
                }
                camera.setParameters(zslParams);
            } catch (Exception e) {
                ErrorLogger.logException(e, new StringBuilder("Error in setZSL(true): "), "CDL.Camera1");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in setGalaxyParameters(): "), "CDL.Camera1");
        }
    }

    @Override
    public final void closeCamera() {
        // With no camera nothing needs closing.
        if (camera == null) {
            // With no camera, the condition is opened so openCamera does not wait on it.
            settings.closeCondition.open();
            return;
        }
        // block(1) waits at most 1 ms; if the condition is already closed, a close is in progress
        // and this call returns without posting another.
        if (!settings.closeCondition.block(1)) {
            return;
        }
        // Closed here; openCamera waits on it for up to 5 s.
        settings.closeCondition.close();
        // The release work runs on the camera thread through a CameraTask.
        CameraRuntime.INSTANCE.runOnCameraThread(new CameraTask(this, 2));
    }

    @Override
    public final int getDisplayOrientation() {
        WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        // Any rotation value other than the four Surface constants leaves degrees at 0.
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int degrees = 0;

        if (rotation == Surface.ROTATION_0) {
            degrees = 0;
        } else
        if (rotation == Surface.ROTATION_90) {
            degrees = 90;
        } else
        if (rotation == Surface.ROTATION_180) {
            degrees = 180;
        } else
        if (rotation == Surface.ROTATION_270) {
            degrees = 270;
        }

        int result = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int sensorOrientation = info.orientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored, so the sum is negated: sensor 270 at rotation 0 gives
            // (360 - 270) % 360 = 90.
            result = (360 - (degrees + sensorOrientation) % 360) % 360;
        } else {
            // Back cameras subtract the display rotation: sensor 90 at rotation 90 gives (90 - 90
            // + 360) % 360 = 0, and at rotation 0 gives 90.
            result = (sensorOrientation - degrees + 360) % 360;
        }

        return result;
    }

    @Override
    public final Size getPreviewSize() {
        if (!openCamera()) {
            return null;
        }
        try {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            return new Size(previewSize.width, previewSize.height);
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in getPreviewSize(): "), "CDL.Camera1");
        }
        return null;
    }

    @Override
    public final int getDecoderResolution() {
        return settings.decoderResolution;
    }

    @Override
    public final ArrayList getIsoValues() {
        try {
            Camera.Parameters params = camera.getParameters();
            String field = "iso-values";
            String paramSupported = params.get(field);

            // A missing or empty list yields an empty ArrayList, while an exception yields null,
            // so callers see these two cases differently.
            if (paramSupported == null || paramSupported.equals("")) {
                return new ArrayList();
            } else {
                String[] list = paramSupported.split(",");
                ArrayList<String> isoValues = new ArrayList<>();
                for (String v : list) {
                    isoValues.add(String.copyValueOf(v.toCharArray()));
                }
                return isoValues;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in retrieving ISO values: "), "CDL.Camera1");
            return null;
        }
    }

    /**
     * Accepts a ratio in times units within getZoomRatios' range and converts it to a zoom index
     * for Camera.Parameters.setZoom.
     */
    public final void setZoom(float ratio) {
        try {
            float[] zoomRange = getZoomRatios();
            // Out-of-range ratios are only logged; if getZoomRatios returned null, indexing it
            // throws and the catch logs the failure.
            if (!(ratio > zoomRange[1]) && !(ratio < zoomRange[0])) {
                Camera.Parameters params = camera.getParameters();
                // Ratios are compared in hundredths, truncated: 2.5 becomes 250.
                int desiredZoom = (int) (100 * ratio);
                // settings.zoom keeps the requested ratio, even when the applied step is rounded
                // up to the next supported ratio.
                settings.zoom = ratio;
                List<Integer> supportedRatios = params.getZoomRatios();
                float[] zoomRatios = new float[supportedRatios.size()];
                for (int i = 0; i < supportedRatios.size(); i++) {
                    zoomRatios[i] = supportedRatios.get(i);
                }
                // The ratio list is ascending, so binary search works; an exact match returns the
                // index of that ratio.
                int zoomValue = Arrays.binarySearch(zoomRatios, desiredZoom);
                if (zoomValue < 0) {
                    // A miss returns -(insertionPoint) - 1, so this recovers the insertion point,
                    // the first larger ratio: in [100, 150, 200, 300, 400], 250 gives -4, then
                    // index 3, which is 3.0x.
                    zoomValue = ((Math.abs(zoomValue) - 1));
                }

                // The zoom index must be within 0..getMaxZoom, the last index of the ratio list.
                if (zoomValue <= params.getMaxZoom() && zoomValue >= 0) {
                    params.setZoom(zoomValue);
                    camera.setParameters(params);
                }
            } else {
                Log.e("CDL.Camera1", "Passed zoom value in setZoom is not in the supported range");
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("Error in setting Camera Zoom: "), "CDL.Camera1");
        }
    }

    /**
     * Reads the preview size on every frame and copies the first width * height bytes, the
     * luminance plane, into frameBuffer only while a frame request is pending.
     */
    public final void copyFrame(byte[] data) {
        CameraRuntime runtime = CameraRuntime.INSTANCE;
        if (!runtime.scanning) {
            return;
        }
        System.currentTimeMillis();
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // For a 1280 x 720 preview this is 921600 bytes.
        final int imageSize = width * height; // luminance plane
        System.currentTimeMillis();
        if ((frameBytes == null) || (frameBytes.length != imageSize)) {
            frameBytes = new byte[imageSize];
            frameBuffer = ByteBuffer.allocateDirect(imageSize);
        }
        System.currentTimeMillis();
        // frameRequest 1 marks a pending request; the buffer is rewound before and after the copy
        // so the consumer reads from position 0.
        if (runtime.frameRequest == 1) {
            frameBuffer.rewind();
            frameBuffer.put(data, 0, imageSize);
            frameBuffer.rewind();
        }
        System.currentTimeMillis();
        if (runtime.scanning) {
            CameraSettings current = CameraSettings.CURRENT;
            // Reads the static CameraSettings.CURRENT: exposure mode 2 counts every scanned frame,
            // mode 3 also counts it in the extended counter.
            if (current.exposureMode == 2) {
                AgcCounter.getInstance().frameCount++;
            }
            if (current.exposureMode == 3) {
                AgcCounter agcCounter = AgcCounter.getInstance();
                agcCounter.frameCount++;
                agcCounter.extendedFrameCount++;
            }
            // Resetting the request to 0 before posting means one RotationTask runs per request,
            // carrying the frame width and height.
            if (runtime.frameRequest == 1) {
                runtime.frameRequest = 0;
                runtime.processingHandler.post(new RotationTask(this, width, height,0));
            }
        }
    }
}
