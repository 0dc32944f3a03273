package app.bindings;

import app.messaging.Messenger;

import io.flutter.plugin.platform.PlatformViewRegistry;

/**
 * What the engine hands a plug-in when it attaches it: its messenger and the registry that takes
 * platform view factories.
 */
public final class PluginBinding {
    public final Messenger messenger;
    public final PlatformViewRegistry platformViewRegistry;

    public PluginBinding(Messenger messenger, PlatformViewRegistry platformViewRegistry) {
        this.messenger = messenger;
        this.platformViewRegistry = platformViewRegistry;
    }
}
