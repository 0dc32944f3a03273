/*
 * Stand-in for the WebView plug-in's instance manager: the identifiers of the instances it holds.
 */
package webview;

import java.util.IdentityHashMap;
import java.util.Map;

public final class InstanceRegistry {
    public final Map<Object, Long> identifiers = new IdentityHashMap<>();

    public Long identifierFor(Object instance) {
        return identifiers.get(instance);
    }
}
