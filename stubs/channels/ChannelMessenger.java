/*
 * Stand-in for the engine's binary messenger: records each message sent, as [channel, message,
 * reply].
 */
package channels;

import java.util.ArrayList;
import java.util.List;

public final class ChannelMessenger {
    public final List<Object[]> sent = new ArrayList<>();

    public void send(String channel, Object message, Object reply) {
        sent.add(new Object[] {channel, message, reply});
    }
}
