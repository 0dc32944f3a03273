/*
 * Stand-in for a library's work state: its id and source, and what runs before it is applied.
 */
package work;

public final class WorkState {
    public final Object id;
    public final Source source;
    public final Runnable onApply;

    public WorkState(Object id, Source source, Runnable onApply) {
        this.id = id;
        this.source = source;
        this.onApply = onApply;
    }

    public Object id() {
        return id;
    }

    /** Where the state comes from: its owner. */
    public static final class Source {
        public final Object owner;

        public Source(Object owner) {
            this.owner = owner;
        }
    }
}
