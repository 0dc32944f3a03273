package channels;

/**
 * Stand-in for the WebView plug-in's message codec.
 */
public final class PostMessageCodec {
}
