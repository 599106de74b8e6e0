/*
 * Process-wide singleton holding the request settings that ClientFactory reads when it builds
 * Retrofit clients. init and the three TLS setters replace values and increase generation.
 * ClientFactory compares that number with the generation it last built from and rebuilds when they
 * differ. Extra headers sit in a separate map that init leaves alone and that never changes
 * generation.
 */
package com.meltavan.yyyfb.depend.sdk.retrofit2;

import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import io.reactivex.functions.Function;

/**
 * Shared settings of every request: base URL, headers, timeouts, TLS, and the reply checker.
 */
public class HttpConfigManager {
    private static final HttpConfigManager INSTANCE = new HttpConfigManager();

    public String baseUrl;
    public Map<String, String> headers = new HashMap<>();
    public final Map<String, String> extraHeaders = new HashMap<>();
    /**
     * All three are milliseconds, as ClientFactory passes them with TimeUnit.MILLISECONDS.
     */
    public long connectTimeout, readTimeout, writeTimeout;
    public Function<String, String> checkerFunction;
    public SSLSocketFactory sslSocketFactory;
    public X509TrustManager x509TrustManager;
    public HostnameVerifier hostnameVerifier;
    /**
     * Only its getter reads it; init leaves it unchanged.
     */
    public String successCode = "1000";
    // Bumped on every init so clients built from older settings are replaced.
    public int generation;

    public static HttpConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(String baseUrl, Map<String, String> headers, long connectTimeout, long readTimeout,
                                  long writeTimeout, Function<String, String> checkerFunction) {
        this.baseUrl = baseUrl;
        // A null map becomes empty, so getExtraHeaders can always copy it.
        this.headers = headers == null ? new HashMap<String, String>() : headers;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;
        this.checkerFunction = checkerFunction;
        generation++;
    }

    /**
     * Each TLS setter bumps generation, so the next client request is rebuilt with the new value.
     */
    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) { this.sslSocketFactory = sslSocketFactory; generation++; }

    public void setX509TrustManager(X509TrustManager x509TrustManager) { this.x509TrustManager = x509TrustManager; generation++; }

    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) { this.hostnameVerifier = hostnameVerifier; generation++; }

    public synchronized void addExtraHeader(String key, String value) {
        // A null value removes the key instead of storing null.
        if (value == null) extraHeaders.remove(key); else extraHeaders.put(key, value);
    }

    public synchronized void removeExtraHeader(String key) {
        extraHeaders.remove(key);
    }

    /** Fixed headers first, then the extra ones, as one copy. */
    public synchronized Map<String, String> getExtraHeaders() {
        // On a shared key the extra value wins: headers {A=1} with extras {A=2, B=3} give {A=2,
        // B=3}.
        Map<String, String> all = new HashMap<>(headers);
        all.putAll(extraHeaders);
        return all;
    }

    public Function<String, String> getCheckerFunction() { return checkerFunction; }

    public String getSuccessCode() { return successCode; }
}
