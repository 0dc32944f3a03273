/*
 * Stand-in for a library's page session: its binding to the page controller.
 */
package pages;

public final class PageSession {
    public final Binding binding;

    public PageSession(Binding binding) {
        this.binding = binding;
    }

    /** Holds the page controller. */
    public static final class Binding {
        public final Object controller;

        public Binding(Object controller) {
            this.controller = controller;
        }
    }
}
