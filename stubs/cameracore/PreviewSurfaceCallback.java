/*
 * Stand-in for a library's reply callback of a posted message: holds the reply handler and the
 * kind of reply it was made for.
 */
package cameracore;

public final class PreviewSurfaceCallback {
    public final Object reply;
    public final int kind;

    public PreviewSurfaceCallback(Object reply, int kind) {
        this.reply = reply;
        this.kind = kind;
    }
}
