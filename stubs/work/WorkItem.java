/*
 * Stand-in for a library's work item: its state, and what runs when the state changes.
 */
package work;

public final class WorkItem {
    public WorkState workState;
    public final Runnable onChange;

    public WorkItem(Runnable onChange) {
        this.onChange = onChange;
    }
}
