/*
 * Stand-in for the camera library's Camera2 camera info: holds the capture callbacks registered
 * with the session.
 */
package camerainfo;

import java.util.ArrayList;
import java.util.List;

public final class Camera2Info {
    public final List<Object> captureCallbacks = new ArrayList<>();
}
