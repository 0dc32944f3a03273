package app.messaging;

import app.calls.Call;
import app.results.CallResult;

/**
 * Takes the method calls that arrive on a channel.
 */
public interface CallHandler {
    void onMethodCall(Call call, CallResult result);
}
