/*
 * Registers a ViewFactory under "CodecorpPlatformView" with the binding's messenger when attached
 * to the engine, and does nothing on detach.
 */
package app.barcode;

import app.bindings.PluginBinding;

import app.factories.ViewFactory;

import app.plugins.EnginePlugin;

public class CodecorpPlugin implements EnginePlugin {
  @Override
  public final void onAttachedToEngine(PluginBinding binding) {
    binding.platformViewRegistry.registerViewFactory("CodecorpPlatformView", new ViewFactory(binding.messenger, 1));
  }

  @Override
  public final void onDetachedFromEngine(PluginBinding binding) {
    // Implementation optional.
  }
}
