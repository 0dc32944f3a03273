// Stand-in for the Flutter engine's io.flutter.plugin.platform.PlatformViewFactory: makes a
// platform view when the engine creates one of its type.
package io.flutter.plugin.platform;

import android.content.Context;

public abstract class PlatformViewFactory {
    public abstract PlatformView create(Context context, int viewId, Object args);
}
