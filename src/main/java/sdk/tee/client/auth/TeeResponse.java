package sdk.tee.client.auth;

/**
 * Cached connection state to the trusted service; RegHandler drops it after an unexpected failure.
 */
public class TeeResponse {
    public static Object cachedInstance;
    public static Object cachedService;
    public static Object cachedSession;
    public static Object cachedConnection;
}
