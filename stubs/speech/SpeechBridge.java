package speech;

import app.channels.Channel;

/**
 * Stand-in for the speech plug-in: the method channel it reports on.
 */
public final class SpeechBridge {
    public Channel channel;
}
