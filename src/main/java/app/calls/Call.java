package app.calls;

/**
 * One method call on a channel: the method's name and its arguments.
 */
public final class Call {
    public final Object method;
    public final Object arguments;

    public Call(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
