/*
 * Stand-in for the engine's basic message channel: posts messages on its name through the
 * messenger.
 */
package platform;

import channels.ChannelMessenger;
import channels.PostMessageCodec;

public final class BridgeChannel {
    public final ChannelMessenger messenger;
    public final String name;
    public final PostMessageCodec codec;
    public final Object taskQueue;

    public BridgeChannel(ChannelMessenger messenger, String name, PostMessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    public void post(Object message, Object reply) {
        messenger.send(name, message, reply);
    }
}
