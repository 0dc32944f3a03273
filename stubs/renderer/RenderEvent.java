/*
 * Stand-in for the media player's renderer event.
 */
package renderer;

public final class RenderEvent {
}
