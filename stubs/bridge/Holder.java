/*
 * Stand-in for a library's reference holder: holds a value.
 */
package bridge;

public final class Holder {
    public Object value;

    public Holder(Object value) {
        this.value = value;
    }
}
