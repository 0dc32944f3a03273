package app.messaging;

import app.calls.Call;
import app.results.CallResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The messenger that the engine hands the plug-in. Calls that the engine sends go to the handler
 * that the plug-in has set for their channel; calls that the plug-in sends go to the engine.
 */
public final class Messenger {
    public final Map<String, CallHandler> handlers = new HashMap<>();
    public final CallHandler engine;

    public Messenger(CallHandler engine) {
        this.engine = engine;
    }

    public void setMessageHandler(String channel, CallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /**
     * The engine's side: delivers a call to the plug-in. Without a handler on the channel the
     * call is not implemented.
     */
    public void dispatch(String channel, Call call, CallResult result) {
        CallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(call, result);
        }
    }

    /**
     * The plug-in's side: sends a call to the engine; callback may be null.
     */
    public void send(String channel, Call call, CallResult callback) {
        engine.onMethodCall(call, callback);
    }
}
