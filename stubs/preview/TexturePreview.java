/*
 * Stand-in for the camera view's TextureView preview: its current request, the surface pending
 * for it and the callback that finishes the surface's release.
 */
package preview;

import cameracore.CameraTask;

import core.SurfaceDemand;

public final class TexturePreview {
    public SurfaceDemand request;
    public Object pendingSurface;
    public CameraTask releaseCallback;
}
