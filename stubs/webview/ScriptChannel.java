/*
 * Stand-in for the WebView plug-in's JavaScript channel: holds the registrar whose instances and
 * messenger it posts through.
 */
package webview;

public final class ScriptChannel {
    public final Registrar registrar;

    public ScriptChannel(Registrar registrar) {
        this.registrar = registrar;
    }

    /** The plug-in's registrar: its instance registry and its messenger. */
    public static final class Registrar {
        public final Object instances;
        public final Object messenger;

        public Registrar(Object instances, Object messenger) {
            this.instances = instances;
            this.messenger = messenger;
        }
    }
}
