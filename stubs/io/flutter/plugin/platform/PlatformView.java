// Stand-in for the Flutter engine's io.flutter.plugin.platform.PlatformView: the Android view
// that the engine embeds for a platform view, and its disposal.
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
