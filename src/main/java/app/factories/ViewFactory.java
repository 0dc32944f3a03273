package app.factories;

import app.barcode.CodecorpView;

import app.core.AppContext;

import app.messaging.Messenger;

import android.content.Context;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Makes the plug-in's CodecorpView when the engine creates a "CodecorpPlatformView". The creation
 * parameters arrive as a Map.
 */
public final class ViewFactory extends PlatformViewFactory {
    public final Messenger messenger;
    public final int mode;

    public ViewFactory(Messenger messenger, int mode) {
        this.messenger = messenger;
        this.mode = mode;
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The camera controllers build their views on the application context.
        AppContext.set(context);
        return new CodecorpView(context, messenger, (Map) args);
    }
}
