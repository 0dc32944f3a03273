/*
 * Stand-in for the services library's API options, here the empty ones.
 */
package gmsapi;

public final class ApiDefaults {
    public static final ApiDefaults noOptions = new ApiDefaults();

    private ApiDefaults() {
    }
}
