package app.camera;

/**
 * The camera's key switch that CodecorpView turns on when it is created (instance.enabled).
 */
public final class CameraKeys {
    public static final CameraKeys instance = new CameraKeys();

    public boolean enabled;

    /**
     * Makes sure instance exists before it is used; the class initialiser has already made it.
     */
    public static void init() {
    }
}
