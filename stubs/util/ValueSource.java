/*
 * Stand-in for a library's source of a current value: holds the value.
 */
package util;

public final class ValueSource {
    public Object value;

    public ValueSource(Object value) {
        this.value = value;
    }

    public Object currentValue() {
        return value;
    }
}
