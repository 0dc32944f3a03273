/*
 * Stand-in for the media player's event delivery, run on the dispatcher's handler.
 */
package renderer;

public final class DispatchTask implements Runnable {
    public final MediaRenderer.EventDispatcher dispatcher;
    public final RenderEvent event;
    public final int kind;

    public DispatchTask(MediaRenderer.EventDispatcher dispatcher, RenderEvent event, int kind) {
        this.dispatcher = dispatcher;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        dispatcher.delivered.add(event);
    }
}
