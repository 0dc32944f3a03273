package app.camera;

import android.os.Build;

/**
 * What Camera1 does differently on some devices, decided from the build's manufacturer.
 */
public final class DeviceQuirks {
    public static final DeviceQuirks INSTANCE = new DeviceQuirks();

    public final boolean samsung = "samsung".equalsIgnoreCase(Build.MANUFACTURER);

    /**
     * Whether the preview callback is set once at open and kept across preview stop and start. No
     * device known here needs it, so the callback is set at each start.
     */
    public static boolean usesPersistentPreviewCallback() {
        return false;
    }

    /** Galaxy devices take the vendor keys of setGalaxyParameters. */
    public static boolean needsGalaxyParameters() {
        return INSTANCE.samsung;
    }
}
