/*
 * Stand-in for the media player's renderer counters, whose monitor guards the listener.
 */
package core;

public final class RendererCounters {
}
