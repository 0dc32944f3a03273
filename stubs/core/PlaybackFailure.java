/*
 * Stand-in for the media player's playback exception.
 */
package core;

public final class PlaybackFailure extends Exception {
    public PlaybackFailure(String message) {
        super(message);
    }
}
