package app.camera;

import app.util.CameraIdMapper;

/**
 * R8's switch tables for the controllers' unboxed enums: indexed by ordinal, each holds the case
 * label of the switch that uses it.
 */
public final class SwitchMaps {
    /** Flash mode 1 (off) and 2 (on): label 1 torch, 2 off. */
    public static final int[] flash = new int[CameraIdMapper.values(2).length];
    /** Focus mode 1 (continuous) and 2 (fixed distance). */
    public static final int[] focusMode = new int[CameraIdMapper.values(2).length];
    /** Resolution codes 1 3840x2160 to 4 640x360: label 1 640x360 to 4 3840x2160. */
    public static final int[] resolution = new int[CameraIdMapper.values(4).length];
    /** CameraX analysis control modes 1 to 6, each its own label. */
    public static final int[] controlMode = new int[CameraIdMapper.values(6).length];

    static {
        flash[1] = 1;
        flash[0] = 2;
        focusMode[0] = 1;
        focusMode[1] = 2;
        for (int i = 0; i < 4; i++) {
            resolution[i] = 4 - i;
        }
        for (int i = 0; i < 6; i++) {
            controlMode[i] = i + 1;
        }
    }

    private SwitchMaps() {
    }
}
