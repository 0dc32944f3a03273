package gmsapi;

/**
 * Stand-in for the services library's API options, here the empty ones.
 */
public final class ApiDefaults {
    public static final ApiDefaults noOptions = new ApiDefaults();

    private ApiDefaults() {
    }
}
