/*
 * Stand-in for a library's owner of work: whether its work persists.
 */
package work;

public final class WorkUnit {
    public final boolean persistent;

    public WorkUnit(boolean persistent) {
        this.persistent = persistent;
    }

    public boolean isPersistent() {
        return persistent;
    }
}
