package gmsapi;

/**
 * Stand-in for the services library's API client settings, here the default ones.
 */
public final class ApiClientConfig {
    public static final ApiClientConfig standard = new ApiClientConfig();

    private ApiClientConfig() {
    }
}
