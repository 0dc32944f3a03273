/*
 * Stand-in for the services library's API client settings, here the default ones.
 */
package gmsapi;

public final class ApiClientConfig {
    public static final ApiClientConfig standard = new ApiClientConfig();

    private ApiClientConfig() {
    }
}
