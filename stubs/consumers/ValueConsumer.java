/*
 * Stand-in for a library's value consumer: records what it accepts.
 */
package consumers;

import java.util.ArrayList;
import java.util.List;

public final class ValueConsumer {
    public final List<Object> accepted = new ArrayList<>();

    public void accept(Object value) {
        accepted.add(value);
    }
}
