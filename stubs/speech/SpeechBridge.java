/*
 * Stand-in for the speech plug-in: the method channel it reports on.
 */
package speech;

import app.channels.Channel;

public final class SpeechBridge {
    public Channel channel;
}
