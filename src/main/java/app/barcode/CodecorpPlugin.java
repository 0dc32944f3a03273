package app.barcode;

import app.bindings.PluginBinding;

import app.factories.ViewFactory;

import app.messaging.Messenger;

import app.plugins.EnginePlugin;

import io.flutter.plugin.platform.PlatformViewRegistry;

public class CodecorpPlugin implements EnginePlugin {
  @Override
  public final void onAttachedToEngine(PluginBinding binding) {
    // The view type "CodecorpPlatformView" must match the name used on the Dart side. Nothing
    // registered here is released on detach.
    Messenger message = (Messenger) binding.messenger;

    ((PlatformViewRegistry) binding.platformViewRegistry).registerViewFactory("CodecorpPlatformView", new ViewFactory(message, 1));
  }

  @Override
  public final void onDetachedFromEngine(PluginBinding binding) {
    // Implementation optional.
  }
}
