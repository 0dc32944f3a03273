/*
 * Runs a camera2 device for preview and frame capture. openCamera picks a camera by the facing in
 * CameraSettings, opens it asynchronously on the camera handler and blocks on a latch until the
 * device arrives. startPreview then builds a preview request that targets both the on-screen
 * texture and a one-image YUV ImageReader, and creates a capture session. Most setters write into
 * the one shared captureRequestBuilder and resubmit it as the repeating request, so they need an
 * open session. onImageAvailable flattens each frame into one byte array and queues a save task
 * when a frame is requested. The settings' cameraClosedLatch orders closeCamera before any later
 * openCamera.
 */
package app.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.tasks.ErrorLogger;
import androidx.core.content.ContextCompat;
import app.reader.ReaderTask;
import app.core.AppContext;
import com.codecorp.CameraRuntime;
import com.codecorp.CameraSettings;
import com.codecorp.CameraUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the device, session, builder and sizes as public mutable fields. Each helper callback and
 * DeferredTask is built with a reference to this controller and an integer kind that selects its
 * job.
 */
public final class Camera2Controller implements CameraController {
    public final CameraSettings settings;
    /**
     * Replaced with a fresh one-count latch before each open. openCamera waits on it for up to
     * 5000 ms and then judges success only by whether cameraDevice is non-null.
     */
    public CountDownLatch cameraOpenLatch = new CountDownLatch(1);
    public CameraCharacteristics cameraCharacteristics;
    public CameraManager cameraManager;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Every setter writes keys into this builder and builds a new request from it, so keys pile up
     * across calls until startPreview or startCamera replaces the builder.
     */
    public CaptureRequest.Builder captureRequestBuilder;
    public StreamConfigurationMap streamConfigMap;
    /**
     * previewSize is computed lazily by configPreviewSize, and only while displaySize is set and
     * previewSize is still null. setRotation clears it to force a new choice.
     */
    public Size previewSize,displaySize;
    public ImageReader imageReader;
    public PreviewView previewView;
    public RelativeLayout previewContainer;
    /**
     * imageBytes holds the newest flattened frame. imageBuffer is a direct buffer that is
     * reallocated whenever its capacity differs from that frame's length.
     */
    public ByteBuffer imageBuffer;
    public byte[] imageBytes;

    public final Object lock = new Object();
    /**
     * previewRequested is set by startPreview and cleared by stopPreview. previewRunning keeps a
     * second session from being started and is reset if setup throws.
     */
    public boolean previewRequested = false;
    public boolean previewRunning = false;
    public final DeviceStateCallback deviceCallback = new DeviceStateCallback(this, 0);
    public final ImageReaderListener imageListener = new ImageReaderListener(this);
    public final CaptureResultCallback captureCallback = new CaptureResultCallback(this, 0);
    public final DeferredTask afRetryTask = new DeferredTask(this, 0);
    /**
     * -1 matches no AF state, so the first AF state reported is always handled.
     */
    public int lastAfState = -1;

    public Camera2Controller(CameraSettings s) {
        settings = s;
        // Back-link read by configPreviewSize (settings.controller) and by onCaptureResult, which
        // calls the exposure setters through it.
        s.controller = this;
        if (previewView == null) {
            previewView = new PreviewView(this, AppContext.get());
            if (previewContainer == null) {
                previewContainer = new RelativeLayout(AppContext.get());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                previewContainer.addView(previewView, 0, layoutParams);
            }
        }
        // Attached on every construction, so texture events reach this controller even when the
        // view already existed.
        previewView.setSurfaceTextureListener(new SurfaceTextureListener(this, 0));
    }

    /**
     * Prefers optical stabilization when the lens lists more than one OIS mode, that is, more than
     * just off; otherwise it uses digital video stabilization when more than one video mode is
     * listed. Each branch sets the other mode off, so only one is on. The request is not
     * resubmitted here. A missing key makes length throw, and that is logged.
     */
    public static void setBestVideoStabilization(Camera2Controller controller) {
        try {
            if (controller.cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION).length > 1) {
                controller.captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                controller.captureRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                        CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
            } else if (controller.cameraCharacteristics.get(CameraCharacteristics
                    .CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES).length > 1) {
                controller.captureRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                        CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                controller.captureRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                        CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder("Error in setBestVideoStabilization(true): "),
                    "CDL.Camera2");
        }
    }

    /**
     * The value is in diopters. It is 0.0 when the key is absent, because floatValue on null
     * throws and the catch returns zero; camera2 also reports 0 for a fixed-focus lens.
     */
    public static float getMinFocusDistance(CameraCharacteristics cameraCharacteristics) {
        try {
            return cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE).floatValue();
        } catch (Exception exception) {
            Log.w("CDL.Camera2", "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
            return 0.0f;
        }
    }

    /**
     * Sets a 500x500 AF region of weight 1 at the array centre. For a 4000x3000 array the top-left
     * is (1750, 1250) and the region spans 1750..2250 by 1250..1750. It only writes the builder
     * and does not resubmit.
     */
    public static void setCenterFocus(Camera2Controller controller) {
        try {
            Rect activeArraySize = controller.cameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // The rectangle's point is its top-left corner, so the region is centred on the array.
            Point center = new Point(activeArraySize.centerX() - 250, activeArraySize.centerY() - 250);
            Size regionSize = new Size(500, 500);
            // The region is set only if the device accepts at least one AF region. A null maximum
            // throws in intValue and is logged as a warning.
            if (controller.cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue() > 0) {
                MeteringRectangle meteringRectangle = new MeteringRectangle(
                        center, regionSize, 1);
                controller.captureRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS,
                        new MeteringRectangle[]{meteringRectangle});
            }
        } catch (Exception exception) {
            Log.w("CDL.Camera2", "Error in setCenterFocus: " + exception.getMessage());
        }
    }

    /**
     * Returns {min, max} exposure time in nanoseconds, or null when the key is absent or reading
     * it fails.
     */
    public final long[] getFixedExposureTimeRange() {
        try {
            Range<Long> exposureTimeRange = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            if (exposureTimeRange == null)
                return null;
            long[] arrlong = new long[2];
            arrlong[0] = exposureTimeRange.getLower();
            arrlong[1] = exposureTimeRange.getUpper();
            return arrlong;
        } catch (Exception exception) {
            ErrorLogger.logError(exception, new StringBuilder("Error in getFixedExposureTimeRange(): "),
                    "CDL.Camera2");
            return null;
        }
    }

    /**
     * Returns {min, max} compensation in steps, or null when the range is absent or reading it
     * fails.
     */
    public final int[] getExposureCompensationRange() {
        try {
            Range<Integer> range = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            if (range == null)
                return null;
            int[] arrn = new int[2];
            arrn[0] = range.getLower();
            arrn[1] = range.getUpper();
            return arrn;
        } catch (Exception exception) {
            ErrorLogger.logError(exception, new StringBuilder("Error in getExposureCompensationRange(): "),
                    "CDL.Camera2");
            return null;
        }
    }

    /**
     * Mode 2 focuses at settings.focusDistance (inches) with AF off; mode 1 is autofocus. Returns
     * false only when neither request is possible: mode 2 on a device without distance support,
     * any mode other than 1 or 2, or mode 1 with none of continuous-picture, continuous-video or
     * auto listed. Otherwise it returns true, even when the session update throws and is only
     * logged.
     */
    @Override
    public final boolean setFocus(int focusMode) {
        if ((focusMode != 2) || (!isFocusDistanceSupported())) {
            if ((focusMode != 1) || ((!isAfModeAvailable(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) &&
                    (!isAfModeAvailable(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) && (!isAfModeAvailable(CaptureRequest.CONTROL_AF_MODE_AUTO)))) {
                return false;
            } else {
                // The mode is recorded before the builder is touched, so it stays recorded even if
                // the update below fails.
                settings.focusMode = focusMode;
                try {
                    if (focusMode == 2) {
                        if (isFocusDistanceSupported()) {
                            float minFocusDistance = getMinFocusDistance(cameraCharacteristics);
                            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                            float dist = (float) (1.0 / (settings.focusDistance * 0.0254));
                            // low min distance is actually high distance
                            dist = Math.min(dist, minFocusDistance);
                            captureRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, dist);
                        } else
                            focusMode = 1;
                    }
                    if (focusMode == 1) {
                        // Continuous-picture wins over continuous-video. When only AUTO is listed,
                        // the AF mode already in the builder is left as it is and the request is
                        // still resubmitted.
                        if (isAfModeAvailable(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE))
                            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        else if (isAfModeAvailable(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO))
                            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    }
                    // No capture callback is passed, so results of this repeating request reach no
                    // listener.
                    captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, CameraRuntime.instance.cameraHandler);
                } catch (Exception ex) {
                    ErrorLogger.logError(ex, new StringBuilder("Error in update Camera focus: "), "CDL.Camera2");
                }
            }
        } else {
            settings.focusMode = focusMode;
            try {
                float min = getMinFocusDistance(cameraCharacteristics);
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                // the lens takes diopters (1 / meters); the setting is in inches
                float v = (float) (1.0 / (settings.focusDistance * 0.0254));
                // Clamps the value to the closest focus the lens can reach. At 2 inches the value
                // is 1/0.0508 ≈ 19.7 diopters, which a lens with minimum focus distance 10 caps at
                // 10; at 10 inches it is ≈ 3.94 and passes through. A focusDistance of 0 gives
                // infinity, which clamps to the minimum.
                v = Math.min(v, min);
                captureRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, v);
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, CameraRuntime.instance.cameraHandler);
                return true;
            } catch (Exception exception) {
                ErrorLogger.logError(exception, new StringBuilder("Error in update Camera focus: "), "CDL.Camera2");
            }
        }
        return true;
    }

    /**
     * Same centred 500x500, weight-1 layout as setCenterFocus, but applied to AE regions. A
     * missing active-array size is skipped silently. The builder is written but not resubmitted.
     */
    public static void setCenterMetering(Camera2Controller controller) {
        try {
            Rect rect = controller.cameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (rect != null) {
                Point point = new Point(rect.centerX() - 250, rect.centerY() - 250);
                android.util.Size size = new Size(500, 500);
                if (controller.cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE).intValue() > 0) {
                    MeteringRectangle meteringRectangle = new MeteringRectangle(point, size, 1);
                    controller.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS,
                            new MeteringRectangle[]{meteringRectangle});
                }
            }
        } catch (Exception exception) {
            Log.w("CDL.Camera2", "Error in setCenterMetering(): " + exception.getMessage());
        }
    }

    /**
     * AE is turned off because camera2 applies SENSOR_SENSITIVITY only with AE off. The ISO comes
     * from a string setting.
     */
    @Override
    public final void setSensitivityBoost() {
        try {
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            // A non-numeric setting throws NumberFormatException here; it is caught and logged,
            // and nothing is sent.
            captureRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, Integer.parseInt(settings.sensitivityBoost));
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, CameraRuntime.instance.cameraHandler);
        }
        catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder("Error in setSensitivityBoost(): "), "CDL.Camera2");
        }
    }

    @Override
    public final void startCamera() {
        openCamera();
        if (openCamera()) {
            try {
                if (captureRequestBuilder == null) {
                    // Creates a still-capture builder only when none exists. startPreview later
                    // replaces it with a preview builder.
                    captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                }
            } catch (Exception e) {
                ErrorLogger.logError(e, new StringBuilder("Error in startCameraPreview: "), "CDL.Camera2");
                // Cleared so that a later startPreview is not blocked by its running guard.
                previewRunning = false;
            }
        } else
            Log.e("CDL.Camera2", "startCamera(): could not start camera!");
    }

    /**
     * Reads the ISO from the builder, not from the sensor. It gives "null" when the key was never
     * set (String.valueOf on a null Integer), and "" only when the builder itself is missing.
     */
    @Override
    public final String getSensitivityBoostValue() {
        try {
            return String.valueOf(captureRequestBuilder.get(CaptureRequest.SENSOR_SENSITIVITY));
        }
        catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder("Error in getSensitivityBoostValue(): "), "CDL.Camera2");
        }
        return "";
    }

    /**
     * Applies settings.exposureCompensation in device steps; with a step of 1/3, a value of 3
     * means +1 EV.
     */
    @Override
    public final void setExposureCompensation() {
        try {
            int exposureMin = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getLower();
            int exposureMax = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper();
            float exposureStep = getExposureStep();

            // camera2 reports a range of [0, 0] when compensation is unsupported. A zero step from
            // getExposureStep also skips the update. AE is switched on because compensation only
            // works with AE on.
            if ((exposureMax != 0 || exposureMin != 0) && exposureStep > 0) {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, settings.exposureCompensation);
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, CameraRuntime.instance.cameraHandler);
                }
        }
        catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder("Error in setExposureCompensation(): "), "CDL.Camera2");
        }
    }

    /**
     * A missing step throws on floatValue and yields 0, which makes setExposureCompensation do
     * nothing.
     */
    private float getExposureStep() {
        try {
            Rational exposureStep = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
            return exposureStep.floatValue();
        } catch (Exception e) {
            Log.e("CDL.Camera2", "Error in getExposureStep(): " + e.getMessage());
        }
        return 0f;
    }

    @Override
    public final synchronized void closeCamera() {
        // getClass on a null reference throws NullPointerException, so this fails fast when
        // settings is absent.
        settings.getClass();

        // stopPreview queues its session teardown on the camera thread before the release task
        // below is queued.
        stopPreview();

        // block(1L) is an almost immediate check. If the closed latch is not open, a release is
        // already in flight and this call returns. Otherwise the latch is closed here, and
        // openCamera then waits on it.
        if (!settings.cameraClosedLatch.block(1L)) {
            Log.i("CDL.Camera2", "releaseCamera(): releaseCamera() already pending");
            return;
        }

        settings.cameraClosedLatch.close();
        settings.getClass();
        // The release runs on the camera thread as DeferredTask kind 2. openCamera waits up to 5 s
        // on the latch closed just above.
        CameraRuntime.instance.runOnCameraThread(new DeferredTask(this, 2));
    }

    /**
     * Returns the container built in the constructor. startPreview runs from here only when that
     * container is null.
     */
    @Override
    public final RelativeLayout getPreviewLayout() {
        if (previewContainer == null) {
            previewContainer = startPreview();
        }
        return previewContainer;
    }

    @Override
    public final boolean openCamera() {
        CameraSettings settings = this.settings;

        // When the wait times out, this only logs and goes on to open anyway.
        if (!settings.cameraClosedLatch.block(5000L)) {
            Log.e("CDL.Camera2", "openCamera(): Timeout waiting for camera to close!");
        }

        // An already-open device returns true before the thread check, so this case is allowed
        // from any thread.
        if (cameraDevice != null) {
            return true;
        }

        // Refused on the camera thread because this method blocks for up to 5 s waiting for the
        // device callback.
        if (Thread.currentThread() == CameraRuntime.instance.cameraThread) {
            throw new RuntimeException("openCamera() called on background thread!");
        }

        cameraManager = (CameraManager) AppContext.get().getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return false;
        }

        try {
            // The first camera with a known facing that matches wins. cameraFacing 2 needs a front
            // lens, 1 needs a back lens, and any other value such as 0 takes the first camera
            // listed. On no match, cameraCharacteristics is left holding the last camera examined.
            for (String cameraId : cameraManager.getCameraIdList()) {
                cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null) {
                    if ((settings.cameraFacing != 2 || facing == CameraCharacteristics.LENS_FACING_FRONT)
                            && (settings.cameraFacing != 1 || facing == CameraCharacteristics.LENS_FACING_BACK)) {
                        // A missing hardware level throws NullPointerException here. The outer
                        // catch logs it and returns false.
                        cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).getClass();
                        // A new latch for each open keeps an earlier countdown from satisfying
                        // this wait.
                        cameraOpenLatch = new CountDownLatch(1);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // 0 is PackageManager.PERMISSION_GRANTED. The SecurityException is
                            // caught below, so the method logs and returns false.
                            if (ContextCompat.checkSelfPermission(AppContext.get(), "android.permission.CAMERA") != 0) {
                                throw new SecurityException("Requires camera permission to be granted.");
                            }
                            cameraManager.openCamera(cameraId, deviceCallback, CameraRuntime.instance.cameraHandler);
                        } else {
                            cameraManager.openCamera(cameraId, deviceCallback, CameraRuntime.instance.cameraHandler);
                        }
                        streamConfigMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                        // Runs while the device is still opening; it needs only streamConfigMap
                        // and displaySize.
                        configPreviewSize();
                        // The await result is ignored. A timeout returns false unless cameraDevice
                        // was set in the meantime.
                        cameraOpenLatch.await(5000L, TimeUnit.MILLISECONDS);
                        return cameraDevice != null;

                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder("Error in openCamera: "), "CDL.Camera2");
            return false;
        }
        return false;
    }


    /**
     * Returns 0 when the device reports no exposure range. An unset SENSOR_EXPOSURE_TIME in the
     * builder makes the unboxing throw, which is caught and also returns 0.
     */
    @Override
    public final long getFixedExposureTime() {
        try {
            boolean bl = this.getFixedExposureTimeRange() != null && this.getFixedExposureTimeRange().length == 2;
            if (!bl) {
                return 0L;
            }
            return this.captureRequestBuilder.get(CaptureRequest.SENSOR_EXPOSURE_TIME);
        }
        catch (Exception exception) {
            ErrorLogger.logError(exception, new StringBuilder("Error in getFixedExposureTime(): "), "CDL.Camera2");
        }
        return 0L;
    }

    @Override
    public final int getRotation() {
        return settings.rotation;
    }

    @Override
    public final void setFixedExposureTime() {
        try {
            boolean bl = this.getFixedExposureTimeRange() != null && this.getFixedExposureTimeRange().length == 2;
            if (!bl) {
                return;
            }
            // AE must be off for a manual exposure time to take effect.
            this.captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
            this.captureRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, (Long)this.settings.exposureTime);
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, CameraRuntime.instance.cameraHandler);
        }
        catch (Exception exception) {
            ErrorLogger.logError(exception, new StringBuilder("Error in setFixedExposureTime(): "), "CDL.Camera2");
        }
    }

    /**
     * Gives the clockwise rotation that turns sensor output upright on the current display. A back
     * camera with sensor 90 on a ROTATION_90 display gives (90 - 90 + 360) % 360 = 0. A front
     * camera with sensor 270 on ROTATION_0 gives (360 - 270) % 360 = 90, which undoes the
     * mirroring.
     */
    @Override
    public final int getDisplayOrientation() {
        WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return 0;
        int displayRotation;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            // ROTATION_0 and any unknown value both map to 0 degrees.
            default:
                displayRotation = 0;
                break;
            case Surface.ROTATION_180:
                displayRotation = 180;
                break;
            case Surface.ROTATION_90:
                displayRotation = 90;
                break;
            case Surface.ROTATION_270:
                displayRotation = 270;
                break;
        }
        int sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        if (cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
            return (360 - (sensorOrientation + displayRotation) % 360) % 360;
        }
        return (sensorOrientation - displayRotation + 360) % 360;
    }

    @Override
    public final Size getPreviewSize() {
        return previewSize;
    }

    public final boolean isFocusDistanceSupported() {
        CameraCharacteristics characteristics = cameraCharacteristics;
        boolean distanceSupported = false;
        try {
            // A missing hardware level throws while unboxing, which is logged and reported as
            // unsupported.
            int supportedHardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            // FULL devices always support it, LEGACY devices never; others need a minimum focus distance
            if(supportedHardwareLevel==CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL){
                distanceSupported=true;
            }
            else {
                if(supportedHardwareLevel!=CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                    if (getMinFocusDistance(characteristics) > 0)
                        distanceSupported = true;
            }
        }
        catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Error in isFocusDistanceSupported: "),
                    "CDL.Camera2");
        }
        return distanceSupported;
    }


    /**
     * Chooses previewSize at most once for each displaySize. The target area comes from the UI
     * size for the current rotation, and the aspect ratio comes from the corrected display size.
     */
    public final void configPreviewSize() {
        if (streamConfigMap == null) {
            Log.e("CDL.Camera2", "tryConfigPreviewSize(): mCameraConfigs is null!");
        } else {
            if (displaySize != null && previewSize == null) {
                Size sizeUiRotation = CameraUtils.getUiSize(settings.rotation);
                Size sizeCorrected = CameraUtils.getCorrectedSize(displaySize, settings.controller);
                // Height over width, for example 1080/1920 = 0.5625 for a 1920x1080 display.
                // getClosestPreviewSize inverts values above 1.
                double ratio = (double) sizeCorrected.getHeight() * 1.0D / (double) sizeCorrected.getWidth();
                previewSize = getClosestPreviewSize(streamConfigMap.getOutputSizes(SurfaceTexture.class), sizeUiRotation, ratio);
                if (previewSize != null) {
                    previewSize.getHeight();
                    previewSize.getWidth();
                } else {
                    sizeUiRotation.getHeight();
                    sizeUiRotation.getWidth();
                }

                // DeferredTask kind 1 is posted to the main handler whether or not a size was
                // found.
                CameraRuntime.instance.mainHandler.post(new DeferredTask(this, 1));
            }
        }
    }

    /**
     * Returns the size closest to a target that keeps targetSize's area but has the given
     * height/width ratio. It returns null when sizes or targetSize is null or when sizes is empty.
     * The winner is returned as a new Size.
     */
    public static Size getClosestPreviewSize(Size[] sizes, Size targetSize, double aspectRatio) {
        Size realSize = targetSize;
        Objects.toString(realSize);
        Size best = null;
        Size result;
        if (sizes != null) {
            result = best;
            if (sizes.length == 0) {
                return result;
            }
        }
        result = best;
        if (sizes != null && realSize != null) {
            double ratio = aspectRatio;
            // Ratios above 1 are inverted, so 16/9 becomes 0.5625, and the target is always wider
            // than it is tall.
            if (aspectRatio > 1.0D) {
                Log.e("CDL.Camera2", "getClosestPreviewSize: aspect ratio > 1!");
                ratio = 1.0D / aspectRatio;
            }
            // For a 1280x720 target at ratio 0.75, height = (int) sqrt(921600 * 0.75) = 831 and
            // width = (int) (831 / 0.75) = 1108.
            int targetHeight = (int)Math.sqrt(realSize.getWidth() * realSize.getHeight() * ratio);
            int targetWidth = (int)(targetHeight / ratio);
            result = best;
            if (sizes.length != 0) {
                double bestDiff = Double.MAX_VALUE;
                int count = sizes.length;
                int index = 0;
                while (true) {
                    result = best;
                    if (index < count) {
                        Size size = sizes[index];
                        // The score is the sum of absolute height and width differences. With a
                        // target of 1108x831, 1024x768 scores 84 + 63 = 147 and beats 1280x960 at
                        // 172 + 129 = 301. The strict < keeps the first of tied sizes.
                        double diff = (Math.abs(size.getHeight() - targetHeight) + Math.abs(size.getWidth() - targetWidth));
                        double newBestDiff = bestDiff;
                        if (diff < bestDiff) {
                            result = size;
                            newBestDiff = diff;
                        }
                        index++;
                        best = result;
                        bestDiff = newBestDiff;
                        continue;
                    }
                    break;
                }
                if (best != null) {
                    best.getWidth();
                    best.getHeight();
                    result = new Size(best.getWidth(), best.getHeight());
                } else {
                    result = best;
                }
            }
        }
        return result;
    }

    /**
     * Linear search of the listed AF modes. A missing list throws in the for-each, and that is
     * reported as unavailable.
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored", "BooleanMethodIsAlwaysInverted"})
    public final boolean isAfModeAvailable(int afMode) {
        try {
            int[] availableModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            for (int i : availableModes) {
                if (afMode == i) {
                    return true;
                }
            }
        } catch (Exception unused) {
            Log.w("CDL.Camera2", "CONTROL_AF_AVAILABLE_MODES not supported");
        }
        return false;
    }

    /**
     * Maps a camera2 constant name to its CONTROL_AWB_MODE_* value (OFF 0, AUTO 1 ... SHADE 8).
     * Names that are not listed fall back to 1, auto. A null name throws on equals.
     */
    public final int getAwbModeValue(String s1)
  {
    if (s1.equals("CONTROL_AWB_MODE_OFF")) {
      return 0;
    }
    if (s1.equals("CONTROL_AWB_MODE_AUTO")) {
      return 1;
    }
    if (s1.equals("CONTROL_AWB_MODE_INCANDESCENT")) {
      return 2;
    }
    if (s1.equals("CONTROL_AWB_MODE_FLUORESCENT")) {
      return 3;
    }
    if (s1.equals("CONTROL_AWB_MODE_WARM_FLUORESCENT")) {
      return 4;
    }
    if (s1.equals("CONTROL_AWB_MODE_DAYLIGHT")) {
      return 5;
    }
    if (s1.equals("CONTROL_AWB_MODE_CLOUDY_DAYLIGHT")) {
      return 6;
    }
    if (s1.equals("CONTROL_AWB_MODE_TWILIGHT")) {
      return 7;
    }
    if (s1.equals("CONTROL_AWB_MODE_SHADE")) {
      return 8;
    }
    return 1;
  }

    /**
     * Each guard returns the container without starting anything. A later call is needed once
     * previewSize and the surface texture both exist and no preview is running.
     */
    @Override
    public final synchronized RelativeLayout startPreview() {
        previewRequested = true;
        if (previewView == null) {
            Log.e("CDL.Camera2", "startPreview(): mCameraPreview is null!");
            previewView = new PreviewView(this, AppContext.get());
        }

        // configPreviewSize may set previewSize, but this call still returns without starting.
        if (previewSize == null) {
            configPreviewSize();
            return previewContainer;
        }

        // the surface texture is not available yet
        if (previewView.getSurfaceTexture() == null) {
            return previewContainer;
        }

        if (previewRunning) {
            return previewContainer;

        }
        // Marked running before the asynchronous session creation; the catch below clears it if
        // setup throws.
        previewRunning = true;

        try {
            // A new TEMPLATE_PREVIEW builder replaces any builder from startCamera, so values set
            // on the old builder are not carried over.
            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            SurfaceTexture surfaceTexture = previewView.getSurfaceTexture();
            previewSize.getWidth();
            previewSize.getHeight();
            // Makes the texture's buffers previewSize, so the camera streams that resolution to
            // the screen.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(surfaceTexture);
            captureRequestBuilder.addTarget(surface);

            double ratio = (double) previewSize.getHeight() * 1.0D / (double) previewSize.getWidth();
            // The YUV analysis size is the output size nearest to previewSize's area and aspect
            // ratio. It is stored in settings.previewSize.
            Size pictureSize = getClosestPreviewSize(streamConfigMap.getOutputSizes(ImageFormat.YUV_420_888), previewSize, ratio);
            if (pictureSize == null) {
                return previewContainer;
            }
            settings.previewSize = pictureSize;

            // With maxImages 1, each image must be closed before the next can be acquired;
            // onImageAvailable closes it.
            imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.YUV_420_888, 1);
            imageReader.setOnImageAvailableListener(imageListener, CameraRuntime.instance.cameraHandler);
            captureRequestBuilder.addTarget(imageReader.getSurface());

            previewSize.getWidth();
            previewSize.getHeight();
            pictureSize.getWidth();
            pictureSize.getHeight();

            // Both surfaces must be listed here because the request targets both. The configured
            // session arrives later on cameraHandler through CaptureSessionCallback.
            cameraDevice.createCaptureSession(
                    Arrays.asList(surface, imageReader.getSurface()),
                    new CaptureSessionCallback(this, 0),
                    CameraRuntime.instance.cameraHandler);
        } catch (Exception ex) {
            Log.e("CDL.Camera2", "Error in startCameraPreview: " + ex.getMessage());
            previewRunning = false;
        }
        return previewContainer;
    }

    /**
     * Zooms by cropping a centred rectangle of 1/f of the active array. The factor is stored in
     * settings before any check.
     */
    public final void setZoom(float f) {
        try {
            settings.zoom = f;
            Rect sensorSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (sensorSize == null)
                return;
            // For right 4000, bottom 3000 and f = 2, the crop is 2000x1500 at (1000, 750), giving
            // Rect(1000, 750, 3000, 2250).
            int croppedWidth = (int) ((float) sensorSize.right / f);
            int croppedHeight = (int) ((float) sensorSize.bottom / f);
            int left = (sensorSize.right - croppedWidth) / 2;
            int top = (sensorSize.bottom - croppedHeight) / 2;
            Rect zoomRect = new Rect(left, top, croppedWidth + left, croppedHeight + top);
            captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, CameraRuntime.instance.cameraHandler);
        } catch (Exception ex) {
            // Before the preview is ready the builder is null; that case logs a short message
            // instead of the full error.
            if (captureRequestBuilder == null) {
                Log.e("CDL.Camera2", "Preview not ready to zoom");
            } else
                ErrorLogger.logError(ex, new StringBuilder("Error in setting Camera Zoom: "), "CDL.Camera2");
        }
    }

    /**
     * For type 1, copies the ISO, exposure time and compensation the camera chose into settings,
     * then reapplies them through the setters as fixed values. For every type, it tracks AF state
     * changes and clears settings.autoFocusing once focus settles.
     */
    public static void onCaptureResult(Camera2Controller controller, CaptureResult result, int type) {
        if (type==1) {
            AgcCounter instance = AgcCounter.getInstance();
            int iso = result.get(CaptureResult.SENSOR_SENSITIVITY);
            instance.getClass();
            int intIso = (iso);
            // The ISO is stored as a string because settings keep sensitivityBoost as text for
            // setSensitivityBoost to parse.
            controller.settings.setSensitivityBoost(String.valueOf(intIso));
            Long exposure = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            exposure.getClass();
            controller.settings.exposureTime =   exposure;
            int exposureComp=result.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION);
            controller.settings.exposureCompensation=exposureComp;
            // Persists the compensation under custom_exposure_comp_val. commit writes
            // synchronously on the calling thread.
            controller.settings.editor.putInt("custom_exposure_comp_val",controller.settings.exposureCompensation);
            controller.settings.editor.commit();
            controller.settings.controller.setExposureCompensation();
            // Last, because setExposureCompensation turns AE on and the fixed values need it off.
            controller.settings.controller.setFixedExposureTime();
        }

        if (result.get(CaptureResult.CONTROL_AF_STATE) != null) {
            int afState = result.get(CaptureResult.CONTROL_AF_STATE);

            // A state is acted on only when it changes, except INACTIVE, which is handled on every
            // result.
            if (afState != controller.lastAfState || afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                controller.lastAfState = afState;

                switch (afState) {
                    case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                        break;
                    case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                    case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                        controller.settings.autoFocusing = false;
                        break;
                    case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                        controller.settings.autoFocusing = false;
                        // The retry task is run inline on this thread, not posted, and only when
                        // the builder's AF mode is AUTO.
                        if (controller.captureRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE) == CaptureRequest.CONTROL_AF_MODE_AUTO)
                            controller.afRetryTask.run();
                        break;

                    case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                        controller.settings.autoFocusing = false;
                        break;
                }
            }
        }
    }

    /**
     * Flattens the frame's crop rectangle into one byte array (luma, then interleaved chroma) and
     * keeps it in imageBytes. Only when frameRequest is 1 does it also fill imageBuffer and post
     * one ImageSaveTask to the processing handler.
     */
    public final void onImageAvailable(ImageReader imageReader) {
        Image image;
        try {
            image = imageReader.acquireNextImage();
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("Could not acquire image: "), "CDL.Camera2");
            return;
        }

        // Frames are closed at once while not scanning, which frees the reader's single slot.
        if (!CameraRuntime.instance.scanning) {
            image.close();
            return;
        }

        // When shutter listeners exist, ReaderTask kind 5 is posted to the main looper.
        if (!(settings.shutterListeners==null || settings.shutterListeners.size() <= 0)) {
            try {
                (new Handler(Looper.getMainLooper())).post(new ReaderTask(this, 5));
            } catch (Exception e) {
                Log.e("CDL.Camera2", e.getMessage());
            }
        }

        int width = image.getWidth(), height = image.getHeight(), rowStride = image.getPlanes()[0].getRowStride();
        Rect photoRect = image.getCropRect();
        int format = image.getFormat();
        int w = photoRect.width();
        int h = photoRect.height();
        Image.Plane[] planes = image.getPlanes();
        // YUV_420_888 reports 12 bits per pixel, so a 640x480 crop needs 460800 bytes: 307200 luma
        // followed by 153600 chroma.
        byte[] data = new byte[w * h * ImageFormat.getBitsPerPixel(format) / 8];
        byte[] rowData = new byte[planes[0].getRowStride()];
        int channelOffset = 0;
        int outputStride = 1;
        // copies the planes into one buffer: luma first, then the two chroma planes interleaved
        for (int i = 0; i < planes.length; i++) {
            switch (i) {
            case 0:
                channelOffset = 0;
                outputStride = 1;
                break;
            case 1:
                // Plane 1 (U) fills the odd offsets after the luma and plane 2 (V) the even ones
                // from w*h, giving the V,U,V,U order of NV21.
                channelOffset = w * h + 1;
                outputStride = 2;
                break;
            case 2:
                channelOffset = w * h;
                outputStride = 2;
                break;
            }

            ByteBuffer buffer = planes[i].getBuffer();
            int rowStride1 = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();

            // The chroma planes are half resolution in each direction, so the crop's origin and
            // size are halved for them.
            int shift = (i == 0) ? 0 : 1;
            int w1 = w >> shift;
            int h1 = h >> shift;

            // Places the read at the crop's top-left, using the plane's own row and pixel strides.
            int position = rowStride1 * (photoRect.top >> shift) + pixelStride
                    * (photoRect.left >> shift);
            buffer.position(position);

            for (int row = 0; row < h1; row++) {
                int length;
                // Fast path: when samples are packed and the output is not interleaved, a whole
                // row is copied in one get.
                if (pixelStride == 1 && outputStride == 1) {
                    length = w1;
                    buffer.get(data, channelOffset, length);
                    channelOffset += length;
                } else {
                    // Reads only up to the last sample of the row, (w1 - 1) * pixelStride + 1
                    // bytes, for example 639 bytes for w1 320 with pixelStride 2. Plane buffers
                    // need not hold a full stride past the final sample.
                    length = (w1 - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < w1; col++) {
                        data[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }
                // Skips the row padding, except after the last row, where the buffer may end.
                if (row < h1 - 1) {
                    buffer.position(buffer.position() + rowStride1 - length);
                }
            }

        }
        image.close();
        imageBytes=data;
        // Reallocated only when the frame length changes, so frames of the same size reuse one
        // direct buffer.
        boolean bufferNeedsAlloc = imageBuffer == null
                || imageBuffer.capacity() != imageBytes.length;

        if (bufferNeedsAlloc)
            imageBuffer =  ByteBuffer.allocateDirect(imageBytes.length);

        // The direct buffer is filled only while a capture is requested. frameRequest is reset to
        // 0 below once the save task is queued, so one request yields one save.
        if (CameraRuntime.instance.frameRequest == 1) {
            imageBuffer.rewind();
            imageBuffer.put(imageBytes);
            imageBuffer.rewind();
        }



        image.close();

        if (!CameraRuntime.instance.scanning)
            return;
        // In AGC mode 2 only the ISO frame counter advances; in mode 3 the ISO and frame counters
        // both advance.
        if(CameraSettings.CURRENT.agcMode==2) {
            AgcCounter agcCounter=  AgcCounter.getInstance();
            agcCounter.isoCount++;
            Log.e("CDL.Camera2", "agc camera iso count:"+agcCounter.isoCount);
        }
        if(CameraSettings.CURRENT.agcMode==3) {
            AgcCounter agcCounter=  AgcCounter.getInstance();
            agcCounter.isoCount++;
            agcCounter.frameCount++;
        }
        if (CameraRuntime.instance.frameRequest == 1) {
            CameraRuntime.instance.frameRequest = 0;

            // The processing handler is created on the first save request.
            if (CameraRuntime.instance.processingHandler == null)
                CameraRuntime.instance.initProcessingHandler();
            // The uncropped image dimensions read before the copy are passed on, not the crop
            // size.
            CameraRuntime.instance.processingHandler.post(new ImageSaveTask(this, image, width, height));
        }
    }

    /**
     * Disabling only clears the flag; the AWB mode already in the builder stays in effect.
     * Enabling records the mode name, maps it to its camera2 value and resubmits.
     */
    public final void setWhiteBalance(String awbMode,boolean isEnabled) {
        try {
            if (!isEnabled) {
                settings.whiteBalanceEnabled = false;
            } else {
                settings.whiteBalanceEnabled =true;
                settings.whiteBalanceMode = awbMode;
                captureRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, getAwbModeValue(awbMode));
                captureSession.setRepeatingRequest(captureRequestBuilder.build(), null, CameraRuntime.instance.cameraHandler);
            }
        }
        catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder("Error in setting the White Balance: "), "CDL.Camera2");
        }
    }

    /**
     * Returns the sensor ISO range as two strings, {min, max}, or null when the range is absent or
     * cannot be read.
     */
    @Override
    public final ArrayList getIsoValues() {
        ArrayList<String> isoValues=new ArrayList<>();
        try {
            boolean isIsoRangeSupported = true;
            if (cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE) == null)
                isIsoRangeSupported = false;
            if (!isIsoRangeSupported)
                return null;
            // Raw Range casts are needed because the boxed Integer is read through the untyped
            // Range.
            isoValues.add(((Integer) ((Range) cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)).getLower()).toString());
            isoValues.add(((Integer) ((Range) cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)).getUpper()).toString());
        } catch (Exception ex) {
            ErrorLogger.logError(ex, new StringBuilder("Error in retrieving ISO values: "), "CDL.Camera2");
            return null;
        }
        return isoValues;
    }

    @Override
    public final synchronized void stopPreview() {
        previewRequested = false;

        if (!previewRunning)
            return;

        previewRunning = false;
        // The session teardown runs on the camera thread as DeferredTask kind 3. previewRunning is
        // already false, so startPreview may begin a new session.
        CameraRuntime.instance.runOnCameraThread(new DeferredTask(this, 3));

        // For one model the camera is also released. closeCamera calls stopPreview again, which
        // returns at once because previewRunning is already false.
        if (Build.MODEL.equals("Nexus 7"))
            closeCamera();
        else if (Build.MODEL.equals("Nexus 5"))
            return;
    }

    @Override
    public final int getCameraFacing() {
        return settings.cameraFacing;
    }

    /**
     * Only a real change clears previewSize, so setting the same rotation keeps the current size.
     */
    @Override
    public final void setRotation(int rotation) {
        if (settings.rotation != rotation)
            previewSize = null;
        settings.rotation = rotation;
    }

    /**
     * Fits the landscape camera buffer into the w x h view when the display is at 90 or 270
     * degrees. For other rotations the matrix stays identity, which removes any earlier transform.
     */
    public static void setTransform(Camera2Controller controller, int w, int h) {
        if (controller.previewView == null || controller.previewSize == null)
            return;

        int rotation = ((WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, w, h);
        // Width and height are swapped because, at these display rotations, the buffer is turned a
        // quarter turn relative to the view.
        RectF bufferRect = new RectF(0, 0, controller.previewSize.getHeight(), controller.previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger of the two ratios is used so the view is filled and any overflow is
            // cropped. A 2400x1080 view over a 1920x1080 preview gives max(1.0, 1.25) = 1.25.
            float scale = Math.max((float) h / controller.previewSize.getHeight(),
                    (float) w / controller.previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 (1) rotates by -90 degrees and ROTATION_270 (3) by +90, both about the
            // view centre.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }
        // Applied on every call, including the identity case, so a rotation back to 0 or 180
        // clears the old mapping.
        controller.previewView.setTransform(matrix);
    }


}
