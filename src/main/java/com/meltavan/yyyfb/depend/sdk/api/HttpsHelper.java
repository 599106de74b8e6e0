/*
 * Supplies TLS objects built from platform defaults: the default hostname verifier, a TLS socket
 * factory with no custom key or trust managers, and the first X509TrustManager from the default
 * TrustManagerFactory. Failures are logged under TAG and end in a null return rather than a thrown
 * exception.
 */
package com.meltavan.yyyfb.depend.sdk.api;

import android.util.Log;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsHelper {

    public static final String TAG = "HttpsHelper";

    public static HostnameVerifier getHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            // Null key managers mean no client certificate is offered; the SecureRandom seeds the
            // context.
            SSLContext sc = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate validation is used
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        return ssfFactory;
    }

    public static X509TrustManager getTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            // Returns the first X509TrustManager found; if none is present or initialization
            // throws, execution falls through to the null return.
            for (javax.net.ssl.TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }

}
