/*
 * Stand-in for a library's registry of work: pending and active items, items by id, and the items
 * it has dispatched, in order.
 */
package work;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class WorkRegistry {
    public final HashSet<Object> pending = new HashSet<>();
    public final HashSet<WorkItem> active = new HashSet<>();
    public final HashMap<Object, Object> byId = new HashMap<>();
    public final List<WorkItem> dispatched = new ArrayList<>();

    public void dispatch(WorkItem item) {
        dispatched.add(item);
    }
}
