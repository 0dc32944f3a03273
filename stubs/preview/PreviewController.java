/*
 * Stand-in for the camera view's preview controller: the queue of surface requests it serves.
 */
package preview;

import core.SurfaceDemand;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class PreviewController {
    public final Queue<SurfaceDemand> surfaceRequests = new LinkedBlockingQueue<>();
}
