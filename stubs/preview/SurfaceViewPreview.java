/*
 * Stand-in for the camera view's SurfaceView preview: its view and the holder callback that
 * provides the surface to the current request.
 */
package preview;

import android.util.Size;
import android.view.SurfaceView;

import core.SurfaceDemand;

public final class SurfaceViewPreview {
    public final SurfaceView surfaceView;
    public final Callback callback = new Callback(this);

    public SurfaceViewPreview(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /** Provides the holder's surface once its size is the requested resolution. */
    public static final class Callback {
        public final SurfaceViewPreview owner;
        public SurfaceDemand request;
        public Size resolution;
        /** The size the holder last reported for its surface. */
        public Size surfaceSize;
        public boolean provided;

        Callback(SurfaceViewPreview owner) {
            this.owner = owner;
        }

        public void cancelPrevious() {
            if (request != null) {
                request.cancel();
            }
        }

        public boolean tryProvide() {
            if (provided || request == null || resolution == null || !resolution.equals(surfaceSize)) {
                return false;
            }
            request.provide(owner.surfaceView.getHolder().getSurface());
            provided = true;
            return true;
        }
    }
}
