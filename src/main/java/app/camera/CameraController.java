/*
 * Declares the camera operations that a back end must supply: opening and closing, starting and
 * stopping the preview, focus and exposure settings, and size and orientation queries. Optional
 * queries have defaults that return 0, 0L or null, and optional setters do nothing.
 */
package app.camera;

import android.util.Size;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * What the SDK's camera manager (com.codecorp.a_2.g) drives. Camera1Controller, Camera2Controller
 * and CameraXController implement it; a method that a controller lacks keeps the neutral default.
 */
public interface CameraController {
    RelativeLayout getPreviewLayout();

    RelativeLayout startPreview();

    void stopPreview();

    void startCamera();

    boolean openCamera();

    void closeCamera();

    boolean setFocus(int mode);

    /**
     * The default ignores the value, so a controller that overrides neither method keeps reporting
     * resolution 0.
     */
    default void setDecoderResolution(int resolution) {
    }

    default int getDecoderResolution() {
        return 0;
    }

    int getDisplayOrientation();

    Size getPreviewSize();

    ArrayList getIsoValues();

    default int getCameraFacing() {
        return 0;
    }

    default String getSensitivityBoostValue() {
        return null;
    }

    void setSensitivityBoost();

    void setExposureCompensation();

    default long getFixedExposureTime() {
        return 0L;
    }

    default void setFixedExposureTime() {
    }

    default int getRotation() {
        return 0;
    }

    default void setRotation(int rotation) {
    }

    default long getTimestamp() {
        return 0L;
    }

    default void resetState() {
    }

    default String getCameraId() {
        return null;
    }

    default int getPreviewFormat() {
        return 0;
    }
}
