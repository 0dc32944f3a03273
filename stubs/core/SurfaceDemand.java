/*
 * Stand-in for the camera library's surface request: its size, the surfaces provided to it and
 * whether it was told that none will be.
 */
package core;

import java.util.ArrayList;
import java.util.List;

public final class SurfaceDemand {
    public final Object size;
    public final List<Object> provided = new ArrayList<>();
    public boolean cancelled;

    public SurfaceDemand(Object size) {
        this.size = size;
    }

    public void provide(Object surface) {
        provided.add(surface);
    }

    public void cancel() {
        cancelled = true;
    }
}
