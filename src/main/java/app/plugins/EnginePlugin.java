package app.plugins;

import app.bindings.PluginBinding;

/**
 * A plug-in that the engine attaches: it gets the engine's binding on attach and again on detach.
 */
public interface EnginePlugin {
    void onAttachedToEngine(PluginBinding binding);

    void onDetachedFromEngine(PluginBinding binding);
}
