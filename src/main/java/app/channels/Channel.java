/*
 * Ties one channel name to the engine's messenger. Incoming calls for that name go to the handler
 * set here, and invokeMethod sends a Call under the same name with a callback for the reply.
 */
package app.channels;

import app.calls.Call;
import app.messaging.CallHandler;
import app.messaging.Messenger;
import app.results.CallResult;

/**
 * A named method channel over the engine's messenger.
 */
public final class Channel {
    public final Messenger messenger;
    public final String name;

    public Channel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(CallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments, CallResult callback) {
        messenger.send(name, new Call(method, arguments), callback);
    }
}
