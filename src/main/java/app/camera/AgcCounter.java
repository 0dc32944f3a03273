package app.camera;

/**
 * Counts the frames that the controllers hand on while the SDK's exposure or gain control
 * (exposureMode / agcMode 2 or 3) watches them.
 */
public final class AgcCounter {
    private static final AgcCounter INSTANCE = new AgcCounter();

    public int frameCount;
    public int extendedFrameCount;
    public int isoCount;
    public int gainCount;

    public static AgcCounter getInstance() {
        return INSTANCE;
    }
}
