/*
 * Stand-in for the speech plug-in's result forwarder: its target, and the results delivered to it.
 */
package speech;

import java.util.ArrayList;
import java.util.List;

public final class ResultForwarder {
    public Object target;
    public final List<Object> delivered = new ArrayList<>();

    public void deliver(Object result) {
        delivered.add(result);
    }
}
