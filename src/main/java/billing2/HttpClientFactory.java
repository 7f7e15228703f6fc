/*
 * Each call returns the cached client for its settings, or derives a new one from BASE through
 * newBuilder and caches it.
 */
package billing2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttpClient for the order server calls. All clients share one connection pool and
 * dispatcher; one client is kept per host and setting.
 */
public class HttpClientFactory {
    private static final OkHttpClient BASE = new OkHttpClient();
    private static final Map<String, OkHttpClient> CLIENTS = new ConcurrentHashMap<>();

    /**
     * @param portal      the calling feature, for the log only
     * @param serverName  the host the client talks to
     * @param retry       whether the client retries a request once its connection fails
     * @param connectTimeoutMs connect timeout in milliseconds
     * @param readTimeoutMs    read timeout in milliseconds
     */
    public static OkHttpClient create(String portal, String serverName, boolean retry, int connectTimeoutMs, int readTimeoutMs) {
        // portal is not part of the key, so two features asking for the same host and settings
        // share one client: ("pay", "h", true, 10000, 15000) and ("sub", "h", true, 10000, 15000)
        // both map to "h|true|10000|15000".
        String key = serverName + "|" + retry + "|" + connectTimeoutMs + "|" + readTimeoutMs;
        // computeIfAbsent builds at most one client per key, even when calls arrive at the same
        // time.
        return CLIENTS.computeIfAbsent(key, k -> BASE.newBuilder()
                .retryOnConnectionFailure(retry)
                .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
                .build());
    }
}
