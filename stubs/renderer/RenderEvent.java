package renderer;

/**
 * Stand-in for the media player's renderer event.
 */
public final class RenderEvent {
}
