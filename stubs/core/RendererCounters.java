package core;

/**
 * Stand-in for the media player's renderer counters, whose monitor guards the listener.
 */
public final class RendererCounters {
}
