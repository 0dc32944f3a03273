/*
 * Runs a CameraX session on the default back camera for frame analysis. It owns a hand-driven
 * lifecycle owner, a PreviewView inside a RelativeLayout, and a Preview and an ImageAnalysis use
 * case that buildCamera binds together as one group. Values from CameraSettings become Camera2
 * capture-request options only when the analysis use case is created, so changing exposure,
 * sensitivity or resolution means closing the camera and rebuilding. Camera characteristics are
 * read after each bind, or loaded lazily, and later feed focus checks, ISO and exposure ranges and
 * display orientation. processImage handles one frame: it sets metering, copies frame bytes when
 * asked, updates gain counters and posts rotation work.
 */
package app.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.camera.camera2.impl.Camera2ImplConfig;
import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ImageAnalysisConfig;
import androidx.camera.core.impl.ImageOutputConfig;
import androidx.camera.core.impl.MutableConfig;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.codecorp.CameraRuntime;
import com.codecorp.CameraSettings;
import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import callbacks.PreviewSurfaceCallback;
import app.core.AppContext;
import common.PermissionCallback;
import app.util.CameraIdMapper;
import app.tasks.ErrorLogger;

public final class CameraXController implements CameraController {

    /**
     * Static, so it is shared by every controller. createUseCaseGroup reads it to decide whether
     * the Preview use case is bound at all.
     */
    public static boolean previewActive = false;
    public final CameraSelector cameraSelector;
    public final CameraLifecycleOwner lifecycleOwner;
    public final ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * processImage copies these bytes into imageBuffer, and their length decides the buffer's
     * capacity, so the field must be non-null before processImage runs.
     */
    public byte[] frameData;
    public final CameraSettings settings;
    /**
     * Stays null until a bind succeeds, and closeCamera sets it back to null. openCamera schedules
     * a new bind only while it is null.
     */
    public Camera cameraHandle;
    public final PreviewView previewView;
    public RelativeLayout previewContainer;
    /**
     * Filled after each bind in buildCamera, or lazily by setFocus and chooseOptimalSize.
     * getIsoValues, getExposureTimeRange, isAfModeSupported and getDisplayOrientation all read it.
     */
    public CameraCharacteristics cameraCharacteristics;
    public Preview previewBinding;
    public ImageAnalysis imageAnalysis;
    public final Object lock;
    public PreviewView.ScaleType scaleType;
    /**
     * A direct buffer that is reused across frames and allocated again only when the frame length
     * changes.
     */
    public ByteBuffer imageBuffer;

    public CameraXController(CameraSettings settings) {
        // The owner starts out CREATED; the camera is bound to it later.
        CameraLifecycleOwner owner = new CameraLifecycleOwner();
        // The registry belongs to this controller's own owner, so bindToLifecycle follows only the
        // state changes that this class makes.
        owner.registry = new LifecycleRegistry(owner);
        owner.registry.setCurrentState(Lifecycle.State.INITIALIZED);
        owner.registry.setCurrentState(Lifecycle.State.CREATED);
        lifecycleOwner = owner;
        cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        previewContainer = null;
        lock = new Object();
        scaleType = PreviewView.ScaleType.FILL_CENTER;
        this.settings = settings;
        // Back-reference that chooseOptimalSize uses, through settings.controller, to read the
        // preview format.
        settings.controller = this;
        previewView = new PreviewView(AppContext.get());
        previewView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        previewContainer = new RelativeLayout(AppContext.get());
        // The view goes in at index 0, so it sits beneath any other children added to the
        // container later.
        previewContainer.addView(previewView, 0);
        // Only a future is stored here. Each later get() call blocks until the provider is ready.
        cameraProviderFuture = ProcessCameraProvider.getInstance(AppContext.get());
    }

    /**
     * Walks the system camera list and returns the first id whose LENS_FACING is front. It returns
     * null when there is no such camera or when access fails. chooseOptimalSize uses it when the
     * preview format is 2.
     */
    public static String findFrontCameraId() {
        CameraManager cameraManager = (CameraManager) AppContext.get().getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return cameraId;
                }
            }
            return null;
        } catch (CameraAccessException e) {
            Log.e("CDCameraX", e.toString());
            return null;
        }
    }

    /**
     * Copies the cropped YUV planes of the image into one array: the luma plane first,
     * then the two chroma planes interleaved with the V sample before the U sample.
     */
    public static byte[] yuv420ToNv21(ImageProxy image) {
        Rect cropRect = image.getCropRect();
        int format = image.getFormat();
        int width = cropRect.width();
        int height = cropRect.height();
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        int pixelCount = width * height;
        // With a 12-bit-per-pixel format such as YUV_420_888 and a 640×480 crop, pixelCount is
        // 307200 and the array holds 307200×12/8 = 460800 bytes: 307200 luma bytes followed by
        // 153600 interleaved chroma bytes.
        byte[] output = new byte[ImageFormat.getBitsPerPixel(format) * pixelCount / 8];
        // A single scratch row sized from the luma stride is reused for every plane whose samples
        // must be picked out one by one.
        byte[] rowData = new byte[planes[0].getRowStride()];
        int outputOffset = 0;
        int outputStride = 1;
        for (int planeIndex = 0; planeIndex < planes.length; planeIndex++) {
            if (planeIndex == 0) {
                outputOffset = 0;
                outputStride = 1;
            } else if (planeIndex == 1) {
                // Plane 1 starts one byte after plane 2 and both step by 2, so each chroma pair
                // lands as plane 2's sample and then plane 1's sample.
                outputOffset = pixelCount + 1;
                outputStride = 2;
            } else if (planeIndex == 2) {
                outputOffset = pixelCount;
                outputStride = 2;
            }
            ByteBuffer buffer = planes[planeIndex].getBuffer();
            int rowStride = planes[planeIndex].getRowStride();
            int pixelStride = planes[planeIndex].getPixelStride();
            // Chroma planes are subsampled by two in both directions.
            int shift = planeIndex == 0 ? 0 : 1;
            int planeWidth = width >> shift;
            int planeHeight = height >> shift;
            // Moves to the crop origin inside this plane. Chroma coordinates are halved first, so
            // a crop left of 100 becomes column 50 in a chroma plane.
            buffer.position((cropRect.left >> shift) * pixelStride + (cropRect.top >> shift) * rowStride);
            for (int row = 0; row < planeHeight; row++) {
                int length;
                // Bulk copy is possible only when both source samples and output slots are
                // contiguous, which in practice means luma with a pixel stride of 1.
                if (pixelStride == 1 && outputStride == 1) {
                    buffer.get(output, outputOffset, planeWidth);
                    outputOffset += planeWidth;
                    length = planeWidth;
                } else {
                    // Reads just up to the last needed sample. For example, planeWidth 320 with
                    // pixelStride 2 reads 639 bytes, not 640.
                    length = (planeWidth - 1) * pixelStride + 1;
                    buffer.get(rowData, 0, length);
                    for (int col = 0; col < planeWidth; col++) {
                        output[outputOffset] = rowData[col * pixelStride];
                        outputOffset += outputStride;
                    }
                }
                // Skips the row padding so the next read starts at the next row. No skip follows
                // the last row, because nothing more is read and the padding may not exist there.
                if (row < planeHeight - 1) {
                    buffer.position(buffer.position() + rowStride - length);
                }
            }
        }
        return output;
    }

    /**
     * The resolution code goes through CameraIdMapper and the SwitchMaps table. Table values 1 to
     * 4 pick a 16:9 size, and anything else falls back to 1280×720.
     */
    public static Size getResolutionSize(int resolution) {
        return switch (SwitchMaps.resolution[CameraIdMapper.ordinal(resolution)]) {
            case 1 -> new Size(640, 360);
            case 2 -> new Size(1280, 720);
            case 3 -> new Size(1920, 1080);
            case 4 -> new Size(3840, 2160);
            default -> new Size(1280, 720);
        };
    }

    @Override
    public boolean openCamera() {
        // Without the CAMERA permission nothing is scheduled, and the caller gets false.
        if (ContextCompat.checkSelfPermission(AppContext.get(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.e("CDCameraX", "Requires camera permission to be granted.");

            return false;
        }
        if (cameraHandle == null) {
            // PermissionCallback runs on the main thread once the provider future completes, or
            // right away if it has already completed. The method returns true before any bind has
            // happened.
            cameraProviderFuture.addListener(
                    new PermissionCallback(this, 3),
                    ContextCompat.getMainExecutor(AppContext.get()));
        }
        return true;
    }

    @Override
    public void setSensitivityBoost() {
        try {
            // closeCamera unbinds everything and sets cameraHandle to null. The owner is then
            // resumed, and the prebuilt analysis use case is handed to buildCamera, which keeps it
            // because it is non-null.
            closeCamera();
            lifecycleOwner.resume();
            imageAnalysis = createImageAnalysis(2);
            buildCamera();
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("Error in setSensitivityBoost(): "), "CDCameraX");
        }
    }

    @Override
    public void setExposureCompensation() {
        try {
            // If no camera is bound yet, the null handle throws, and the exception is only logged.
            cameraHandle.getCameraControl().setExposureCompensationIndex(settings.exposureCompensation);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("Error in setExposureCompensation(): "), "CDCameraX");
        }
    }

    @Override
    public void setFixedExposureTime() {
        try {
            // The range serves only as a presence check. It is null when characteristics are not
            // loaded or the key is missing, and in that case nothing is rebuilt.
            // settings.exposureTime is used exactly as stored.
            long[] exposureTimeRange = getExposureTimeRange();
            if (exposureTimeRange != null && exposureTimeRange.length == 2) {
                closeCamera();
                lifecycleOwner.resume();
                imageAnalysis = createImageAnalysis(1);
                buildCamera();
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("Error in setFixedExposureTime(): "), "CDCameraX");
        }
    }

    @Override
    public RelativeLayout getPreviewLayout() {
        // Returns the container only while a preview is flagged active and the container holds at
        // least one view. Otherwise it returns null.
        if (previewActive && previewContainer != null) {
            int childCount = previewContainer.getChildCount();
            return childCount > 0 ? previewContainer : null;
        }
        return null;
    }

    @Override
    public synchronized void closeCamera() {
        // The destroyed state is only logged. The pause, destroy and unbind steps below still run.
        if (lifecycleOwner.registry.getCurrentState() == Lifecycle.State.DESTROYED) {
            Log.e("CDCameraX", "Camera state is destroyed already. Nothing to stop");
        }

        try {
            lifecycleOwner.pause();
            lifecycleOwner.destroy();
            (cameraProviderFuture.get()).unbindAll();
            // Clearing the handle lets the next openCamera call schedule a new bind.
            cameraHandle = null;
        } catch (Exception e) {
            Log.e("CDCameraX", new StringBuilder().append("Error in stopCamera(): ").append(e.getMessage()).toString());
        }

    }

    @Override
    public void stopPreview() {
        // Clearing the shared flag means the next createUseCaseGroup binds analysis only.
        previewActive = false;
        if (previewContainer != null) {
            previewContainer.removeAllViewsInLayout();
            previewContainer.invalidate();
        }

        if (previewBinding != null) {
            try {
                (previewBinding).setSurfaceProvider(null);
                previewBinding = null;
            } catch (Exception e) {
                ErrorLogger.logError(e, new StringBuilder().append("Error in stopCameraPreview(): "), "CDCameraX");
            }
        } else {
            Log.e("CDCameraX", "Error in stopCameraPreview(): No running preview found");
        }

    }

    @Override
    public void startCamera() {
        // openCamera schedules the bind asynchronously, while resume takes effect right away, so
        // the owner is usually resumed before the bind runs.
        openCamera();
        lifecycleOwner.resume();
    }

    @Override
    public String getCameraId() {
        return null;
    }

    @Override
    public int getPreviewFormat() {
        return settings.previewFormat;
    }

    @Override
    public int getDecoderResolution() {
        return settings.resolution;
    }

    @Override
    public void setDecoderResolution(int resolution) {
        settings.resolution = resolution;
        // The analysis use case holds its target resolution, so the next build makes a new one.
        imageAnalysis = null;

        Lifecycle.State state = lifecycleOwner.registry.getCurrentState();
        // Restarts only a live session. A camera that is CREATED or DESTROYED is left alone.
        if (state == Lifecycle.State.RESUMED || state == Lifecycle.State.STARTED) {
            try {
                closeCamera();
                startCamera();
            } catch (Exception e) {
                ErrorLogger.logError(e, new StringBuilder().append("setResolution(): "), "CDCameraX");
            }
        }

    }

    @Override
    public ArrayList<String> getIsoValues() {
        try {
            // Returns null when characteristics are not loaded, because the resulting exception is
            // caught and logged, or when the device reports no sensitivity range. Otherwise it
            // returns two strings, the lower bound and then the upper bound.
            Range<Integer> range = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            if (range == null) {
                return null;
            }

            ArrayList<String> values = new ArrayList<String>();
            values.add((range.getLower()).toString());
            values.add(range.getUpper().toString());
            return values;
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("Error in retrieving ISO values: "), "CDCameraX");
            return null;
        }
    }

    @Override
    public long getFixedExposureTime() {
        return settings.exposureTime;
    }

    @Override
    public Size getPreviewSize() {
        return null;
    }

    /**
     * Combines the display rotation with the sensor orientation. It needs cameraCharacteristics to
     * be loaded, because the unboxing below throws on null.
     */
    @Override
    public int getDisplayOrientation() {
        int degrees;
        WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0 -> degrees = 0;
            case Surface.ROTATION_90 -> degrees = 90;
            case Surface.ROTATION_180 -> degrees = 180;
            case Surface.ROTATION_270 -> degrees = 270;
            default -> degrees = 0;
        }

        int orientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
            // Front camera, mirrored. For example, sensor 270 and display 0 give (360 − 270) % 360
            // = 90, while sensor 270 and display 90 give (360 − 0) % 360 = 0.
            return (360 - (orientation + degrees) % 360) % 360;
        }
        // Back camera. For example, sensor 90 and display 90 give (90 − 90 + 360) % 360 = 0, while
        // sensor 90 and display 0 give 90.
        return (orientation - degrees + 360) % 360;
    }

    @Override
    public boolean setFocus(int focusMode) {
        if (focusMode == 2) {
            if (cameraCharacteristics == null) {
                CameraManager cameraManager = (CameraManager) AppContext.get().getSystemService(Context.CAMERA_SERVICE);
                try {
                    // Needs a bound camera. With a null handle the exception is logged, and the
                    // null characteristics then make the block below return false.
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(Camera2CameraInfo.from(cameraHandle.getCameraInfo()).getCameraId());
                } catch (Exception e) {
                    Log.e("CDCameraX", new StringBuilder().append("Error in isFocusDistanceSupported(): ").append(e.getMessage()).toString());
                }
            }

            try {
                int level = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                // Mode 2 is refused on LEGACY hardware. It is accepted on FULL hardware with no
                // further check.
                if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
                if (level != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                    float lensMinFocusDistance;
                    try {
                        // On other levels a positive minimum focus distance is required. A value
                        // of 0 means a fixed-focus lens, and a missing key is treated the same
                        // way.
                        lensMinFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                    } catch (Exception e) {
                        Log.w("CDCameraX", "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
                        lensMinFocusDistance = 0.0f;
                    }

                    if (!(lensMinFocusDistance > 0.0f)) {
                        return false;
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(e, new StringBuilder().append("Error in isFocusDistanceSupported: "), "CDCameraX");
                return false;
            }
        } else if (focusMode != 1 || (!isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE) && !isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO) && !isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_AUTO))) {
            return false;
        }
        settings.focusMode = focusMode;
        return true;
    }

    @Override
    public synchronized RelativeLayout startPreview() {
        // Calling this again while the preview is already showing returns the same container
        // without rebinding.
        if (previewActive && previewContainer != null) {
            int childCount = previewContainer.getChildCount();
            if (childCount > 0) {
                return previewContainer;
            }
        }
        // Set before buildCamera runs, because createUseCaseGroup leaves the preview out of the
        // binding unless this flag is already true.
        previewActive = true;

        if (cameraHandle == null) {
            // Without a bound camera it only logs. The flag stays true, so the next buildCamera,
            // for example the one from openCamera's callback, includes the preview.
            Log.e("CDCameraX", "Error in startPreview(): Nothing to preview");
        } else {
            // Reuses the existing Preview and only reattaches its surface before rebinding.
            if (previewBinding != null && previewView != null) {
                try {
                    previewBinding.setSurfaceProvider(previewView.getSurfaceProvider());
                    previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

                    buildCamera();
                } catch (Exception e) {
                    Log.e("CDCameraX", new StringBuilder().append("Error in startPreview(): ").append(e.getMessage()).toString());
                }
            } else {
                ((WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getRotation();
                // The 16:9 aspect ratio matches the 16:9 filter that chooseOptimalSize applies to
                // the analysis resolution.
                previewBinding = (new Preview.Builder()).setTargetAspectRatio(AspectRatio.RATIO_16_9).build();
                if (previewView != null) {
                    previewBinding.setSurfaceProvider(previewView.getSurfaceProvider());
                    previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
                }
                try {
                    buildCamera();
                } catch (Exception e) {
                    Log.e("CDCameraX", "Error in startPreview: " + e.getMessage());
                }
            }
        }
        // The container may have been replaced or cleared elsewhere, so the caller always gets a
        // non-null layout.
        if (previewContainer == null) {
            previewContainer = new RelativeLayout(AppContext.get());
            previewContainer.addView(previewView, 0);
        }

        return previewContainer;
    }

    /**
     * Blocks on the provider and rebuilds the full binding. Any failure inside is only logged, and
     * the preview size at the end is computed in every case.
     */
    public void buildCamera() throws ExecutionException, InterruptedException {
        final ProcessCameraProvider cameraProvider = (cameraProviderFuture.get());
        try {
            // Removes all views so previewView can be added again below. A view that already has a
            // parent cannot be added a second time.
            if (previewContainer != null) {
                previewContainer.removeAllViewsInLayout();
                previewContainer.invalidate();
            }

            // createUseCaseGroup unbinds everything anyway. This extra unbind happens only when a
            // Preview already exists.
            if (previewBinding != null) {
                cameraProvider.unbindAll();
            }
            final Preview preview;
            {
                Preview.Builder previewBuilder =
                        new Preview.Builder();
                if (previewBinding == null) {
                    previewBinding = previewBuilder.setTargetAspectRatio(AspectRatio.RATIO_16_9).build();
                }
                preview = previewBinding;
            }

            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
            // May be null before the view is laid out, and in that case the group is built without
            // a viewport.
            final ViewPort viewPort = previewView.getViewPort();

            if (previewContainer != null) {
                previewContainer.addView(previewView, 0);
            } else {
                previewContainer = new RelativeLayout(AppContext.get());
                previewContainer.addView(previewView, 0);
            }

            // A mode is chosen here only when no analysis use case exists. setSensitivityBoost and
            // setFixedExposureTime set imageAnalysis beforehand to force their own control mode.
            if (imageAnalysis == null) {
                // The control mode defaults to 5 and becomes 4 when the focus-mode table maps
                // settings.focusMode to 2. createImageAnalysis maps the number once more through
                // SwitchMaps.controlMode.
                int controlMode = 5;
                if (SwitchMaps.focusMode[CameraIdMapper.ordinal(settings.focusMode)] == 2) {
                    controlMode = 4;
                }
                imageAnalysis = createImageAnalysis(controlMode);
            }

            final UseCaseGroup useCaseGroup = createUseCaseGroup(preview, imageAnalysis, viewPort);

            // The group holds the Preview only if previewActive is true, and it follows
            // lifecycleOwner's state from here on.
            cameraHandle = cameraProvider.bindToLifecycle(lifecycleOwner, cameraSelector, useCaseGroup);

            // The analyzer is attached after binding and runs on the main thread. Combined with
            // the keep-only-latest strategy, frames arriving while it is busy are dropped.
            imageAnalysis.setAnalyzer(
                    ContextCompat.getMainExecutor(AppContext.get()),
                    new PreviewSurfaceCallback(this, 1));


            if (cameraHandle != null) {
                // The torch is on only when torchMode is 2. Every other value turns it off on each
                // rebuild.
                cameraHandle.getCameraControl().enableTorch(settings.torchMode == 2);
                CameraManager cameraManager = (CameraManager) AppContext.get().getSystemService(Context.CAMERA_SERVICE);

                // Refreshes the characteristics from the camera that was actually bound, which
                // replaces any lazily loaded camera "0" or front camera.
                cameraCharacteristics = cameraManager.getCameraCharacteristics(Camera2CameraInfo.from(cameraHandle.getCameraInfo()).getCameraId());
            }

        } catch (final Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("Exception at buildCamera(): "), "CDCameraX");
        }

        // previewSize becomes null when no 16:9 size is found or the characteristics cannot be
        // read.
        Size size = getResolutionSize(settings.resolution);
        settings.previewSize = chooseOptimalSize(size.getWidth(), size.getHeight());
    }

    public Size chooseOptimalSize(int targetWidth, int targetHeight) {
        CameraManager cameraManager;
        Size optimalSize = null;
        // Lazy load for calls made before any bind. Preview format 2 prefers the front camera, and
        // all other cases use camera id "0". An access error returns null.
        if (cameraCharacteristics == null) {
            cameraManager = (CameraManager)AppContext.get().getSystemService(Context.CAMERA_SERVICE);
            try {
                if (settings.controller.getPreviewFormat() == 2) {
                    final String frontCameraId = CameraXController.findFrontCameraId();
                    cameraCharacteristics = cameraManager.getCameraCharacteristics(frontCameraId != null ? frontCameraId : "0");
                } else {
                    cameraCharacteristics = cameraManager.getCameraCharacteristics("0");
                }

            } catch (CameraAccessException e) {
                Log.e("CDCameraX", "Error in isFocusDistanceSupported(): " + e.getMessage());
                return null;
            }
        }

        final StreamConfigurationMap map =
                cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        // Candidate sizes are those offered for SurfaceHolder output. When the list is null or
        // empty the method returns null.
        Size[] sizes = map.getOutputSizes(SurfaceHolder.class);
        if (sizes == null || sizes.length == 0) {
            return optimalSize;
        }

        for (final Size size : sizes) {
            // Skip if the size's ratio is not 16:9.
            if (size.getWidth() * 9 == size.getHeight() * 16) {
                if (optimalSize == null) {
                    optimalSize = size;
                } else {
                    // Scores a size by the sum of its width and height differences. For a target
                    // of 1920×1080, 1280×720 and 2560×1440 both score 1000, and the first one
                    // listed wins because only a strictly smaller score replaces it. 3840×2160
                    // scores 3000.
                    final int widthDiff = Math.abs(size.getWidth() - targetWidth);
                    final int heightDiff = Math.abs(size.getHeight() - targetHeight);
                    final int normalizedDiff = widthDiff + heightDiff;
                    final int optimalWidthDiff = Math.abs(optimalSize.getWidth() - targetWidth);
                    final int optimalHeightDiff = Math.abs(optimalSize.getHeight() - targetHeight);
                    final int normalizedOptimalDiff = optimalWidthDiff + optimalHeightDiff;
                    if (normalizedDiff < normalizedOptimalDiff) {
                        optimalSize = size;
                    }
                }
            }
        }

        return optimalSize;
    }

    public UseCaseGroup createUseCaseGroup(Preview preview, ImageAnalysis analysis,
            ViewPort viewPort) throws ExecutionException, InterruptedException {
        // Unbinds every use case again, so a group built here always starts from an empty binding.
        ProcessCameraProvider provider = (cameraProviderFuture.get());
        provider.unbindAll();
        UseCaseGroup.Builder groupBuilder = new UseCaseGroup.Builder();

        // The Preview joins the group only while previewActive is set. Otherwise only analysis is
        // bound.
        if (preview != null && previewActive) {
            groupBuilder.addUseCase(preview);
        }
        if (analysis != null) {
            groupBuilder.addUseCase(analysis);
        }

        if (viewPort != null) {
            groupBuilder.setViewPort(viewPort);
        }
        return groupBuilder.build();
    }

    public void processImage(ImageProxy imageProxy) {
        final CameraRuntime runtime = CameraRuntime.instance;
        // Metering is set only while neither autofocus nor a touch is in progress, so it does not
        // override them.
        if (!runtime.autoFocusActive && !runtime.touchActive) {
            final float scaleX = previewView.getScaleX();
            final float scaleY = previewView.getScaleY();

            final int viewWidth = previewView.getWidth();
            final int viewHeight = previewView.getHeight();

            // Estimates the margin hidden by view scaling. For example, width 1080 at scaleX 1.2
            // gives (int) 900 − 1080 = −180, so left becomes 90. At scale 1.0 the result is 0.
            int left = (int) (viewWidth / scaleX) - viewWidth;
            int top = (int) (viewHeight / scaleY) - viewHeight;

            left = Math.max(0, -(int) (left / 2.0f));
            top = Math.max(0, -(int) (top / 2.0f));

            // Only the top-left corner is moved inward. The right and bottom edges stay at the
            // full view size.
            final Rect region = new Rect(left, top, viewWidth, viewHeight);

            runtime.setMeteringRegion(region, false, true, false);
        }

        // frameData must already be set, because its length is read here.
        if (imageBuffer == null || imageBuffer.capacity() != frameData.length) {
            imageBuffer = ByteBuffer.allocateDirect(frameData.length);
        }

        // The copy happens only while frameRequest is 1. Rewinding afterwards leaves the buffer
        // positioned at 0 for whoever reads it.
        if(runtime.frameRequest == 1){
            imageBuffer.rewind();
            imageBuffer.put(frameData);
            imageBuffer.rewind();
        }

        // When not scanning, the method stops after the buffer copy. No view refresh, counter
        // update or rotation task happens.
        if(!runtime.scanning) {
            return;
        }

        // A refresh is posted to the main looper only when callbacks are registered. A new Handler
        // is created for each frame.
        if(settings.callbacks != null && settings.callbacks.size() > 0){
            try {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ViewRefreshTask(this, 1));
            } catch (Exception e) {
                Log.e("CDCameraX", e.getMessage());
            }
        }

        // The gain counters are driven by the shared CameraSettings.instance, not by this
        // controller's settings field.
        CameraSettings cameraSettings = CameraSettings.instance;

        if(cameraSettings.agcMode == 2)
        {
            AgcCounter stats = AgcCounter.getInstance();
            stats.isoCount++;
            Log.e("CDCameraX","agc camera iso count:"+stats.isoCount);
        }

        if(cameraSettings.agcMode == 3)
        {
            AgcCounter stats = AgcCounter.getInstance();
            stats.isoCount++;
            stats.gainCount++;
        }

        // Resetting frameRequest to 0 before posting means one task per request. The frame bytes
        // were already copied above under the same condition.
        if(CameraRuntime.instance.frameRequest == 1) {
            CameraRuntime.instance.frameRequest = 0;
            // The processing handler is created lazily on the first frame request.
            if(CameraRuntime.instance.processingHandler == null){
                CameraRuntime.instance.initProcessingHandler();
            }
            CameraRuntime.instance.processingHandler.post(new RotationTask(this, imageProxy.getWidth(), imageProxy.getHeight(),1));
        }
    }

    /**
     * Returns {lower, upper} of the sensor exposure-time range in nanoseconds. It returns null
     * when characteristics are not loaded or the key is missing.
     */
    public long[] getExposureTimeRange() {
        try {
            Range<Long> range = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
            if (range == null) {
                return null;
            }
            long[] timeRange = new long[]{range.getLower(), range.getUpper()};

            return timeRange;
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("Error in getFixedExposureTimeRange(): "), "CDCameraX");
            return null;
        }
    }

    public boolean isAfModeSupported(int afMode) {
        int[] supportedModes;
        try {
            // With null characteristics or a missing key the loop throws, the exception is caught,
            // and the mode counts as unsupported.
            supportedModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

            for (int mode : supportedModes) {
                if (afMode == mode) {
                    return true;
                }
            }

        } catch (Exception e) {
            Log.w("CDCameraX", "CONTROL_AF_AVAILABLE_MODES not supported");
        }

        return false;
    }

    public ImageAnalysis createImageAnalysis(int controlMode) {
        ImageAnalysis.Builder analysisBuilder =
                new ImageAnalysis.Builder();
        MutableConfig config = analysisBuilder.getMutableConfig();
        // The caller's number is mapped through SwitchMaps.controlMode. Values that match no case
        // add no capture option, and only the output settings below apply.
        int mode = SwitchMaps.controlMode[CameraIdMapper.ordinal(controlMode)];
        Object newAwbMode = null;

        switch (mode) {
            case 1:
                // Turns auto-exposure off so the fixed exposure time in settings is used. Case 2
                // does the same with a fixed sensor sensitivity.
                config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.CONTROL_AE_MODE), Config.OptionPriority.ALWAYS_OVERRIDE,
                        CaptureRequest.CONTROL_AE_MODE_OFF);
                config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.SENSOR_EXPOSURE_TIME), Config.OptionPriority.ALWAYS_OVERRIDE,
                        settings.exposureTime);
                break;
            case 2:
                config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.CONTROL_AE_MODE), Config.OptionPriority.ALWAYS_OVERRIDE,
                        CaptureRequest.CONTROL_AE_MODE_OFF);
                config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.SENSOR_SENSITIVITY), Config.OptionPriority.ALWAYS_OVERRIDE,
                        settings.sensitivity);
                break;
            case 3:
                // The numbers follow the CaptureRequest CONTROL_AWB_MODE constants, from OFF = 0
                // through SHADE = 8. Unknown strings fall back to AUTO.
                switch (settings.awbMode) {
                    case "CONTROL_AWB_MODE_OFF" -> newAwbMode = 0;
                    case "CONTROL_AWB_MODE_AUTO" -> newAwbMode = 1;
                    case "CONTROL_AWB_MODE_INCANDESCENT" -> newAwbMode = 2;
                    case "CONTROL_AWB_MODE_FLUORESCENT" -> newAwbMode = 3;
                    case "CONTROL_AWB_MODE_WARM_FLUORESCENT" -> newAwbMode = 4;
                    case "CONTROL_AWB_MODE_DAYLIGHT" -> newAwbMode = 5;
                    case "CONTROL_AWB_MODE_CLOUDY_DAYLIGHT" -> newAwbMode = 6;
                    case "CONTROL_AWB_MODE_TWILIGHT" -> newAwbMode = 7;
                    case "CONTROL_AWB_MODE_SHADE" -> newAwbMode = 8;
                    default -> newAwbMode = 1;
                }
                config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.CONTROL_AWB_MODE), Config.OptionPriority.ALWAYS_OVERRIDE,
                        newAwbMode);
                break;
            case 4:
                config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE), Config.OptionPriority.ALWAYS_OVERRIDE,
                        CaptureRequest.CONTROL_AF_MODE_OFF);
                // Converts the distance from inches to dioptres. For example, 10 inches is 0.254
                // m, which gives about 3.94 dioptres. A distance of 0 gives infinity, and the min
                // below then picks the lens limit.
                double metres = settings.focusDistance * 0.0254;
                float dioptres = (float) (1.0 / metres);
                float lensMinFocusDistance;
                try {
                    lensMinFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                } catch (Exception e) {
                    Log.w("CDCameraX", "LENS_INFO_MINIMUM_FOCUS_DISTANCE not supported");
                    lensMinFocusDistance = 0.0f;
                }

                config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.LENS_FOCUS_DISTANCE), Config.OptionPriority.ALWAYS_OVERRIDE,
                        Math.min(dioptres, lensMinFocusDistance));
                break;
            case 5:
                // Continuous-picture focus is preferred, with continuous-video as the fallback.
                // When neither is supported the AF mode is left unset.
                if (isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                    config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE), Config.OptionPriority.ALWAYS_OVERRIDE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                } else if (isAfModeSupported(CameraCharacteristics.CONTROL_AF_MODE_CONTINUOUS_VIDEO)) {
                    config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE), Config.OptionPriority.ALWAYS_OVERRIDE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                }
                break;
            case 6:
                config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.CONTROL_AF_MODE), Config.OptionPriority.ALWAYS_OVERRIDE,
                        CaptureRequest.CONTROL_AF_MODE_OFF);
                // Here settings.focusDistance is passed through as given, with no conversion or
                // clamping.
                config.insertOption(Camera2ImplConfig.createCaptureRequestOption(CaptureRequest.LENS_FOCUS_DISTANCE), Config.OptionPriority.ALWAYS_OVERRIDE,
                        settings.focusDistance);
                break;
        }
        Size resolutionSize = getResolutionSize(settings.resolution);
        // chooseOptimalSize may load characteristics lazily, so creating a use case can read
        // camera properties even before the first bind.
        Size chosenSize = chooseOptimalSize(resolutionSize.getWidth(), resolutionSize.getHeight());

        // Without an exact 16:9 size the requested resolution is the target.
        Size targetResolution = chosenSize != null ? new Size(chosenSize.getWidth(), chosenSize.getHeight()) : resolutionSize;

        config.insertOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION, targetResolution);
        // Only the newest frame is kept, so a slow analyzer skips frames instead of queueing them.
        config.insertOption(ImageAnalysisConfig.OPTION_BACKPRESSURE_STRATEGY, ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST);
        // The analysis rotation is fixed at ROTATION_270 whatever the display rotation is.
        config.insertOption(ImageOutputConfig.OPTION_TARGET_ROTATION, Surface.ROTATION_270);
        // Enforces the builder rule that a target resolution and a target aspect ratio cannot both
        // be set on the same config.
        if (config.retrieveOption(ImageOutputConfig.OPTION_TARGET_ASPECT_RATIO, null) != null &&
                config.retrieveOption(ImageOutputConfig.OPTION_TARGET_RESOLUTION, null) != null) {
            throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
        }
        //build our image analysis usecase
        return analysisBuilder.build();

    }
}
