/*
 * Stand-in for the WebView plug-in's message codec.
 */
package channels;

public final class PostMessageCodec {
}
