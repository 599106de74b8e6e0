package com.dorvotra.powerapp.service;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * TLS for a MockWebServer on 127.0.0.1 that NetClient (https only) and OkHttp trust. One certificate for the whole
 * run: the JDK caches trust stores, and the platform's Apache SSLSocketFactory keeps HttpsURLConnection's default
 * from its first use.
 */
public final class LocalTls {

    private static HeldCertificate cert;
    private static Provider conscrypt;
    private static SSLSocketFactory platformDefault;

    private LocalTls() {
    }

    public static void start(MockWebServer server, int port) throws Exception {
        if (cert == null) {
            cert = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").addSubjectAlternativeName("localhost").build();
            KeyStore trust = KeyStore.getInstance("JKS");
            trust.load(null, null);
            trust.setCertificateEntry("server", cert.certificate());
            File store = File.createTempFile("trust", ".jks");
            store.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(store)) {
                trust.store(out, "changeit".toCharArray());
            }
            // OkHttp builds its TLS from the JVM's default trust store
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        }
        // OkHttp asks for the first TLS provider: keep the JDK's first while a Conscrypt test class has put its own ahead
        conscrypt = Security.getProvider("Conscrypt");
        Security.removeProvider("Conscrypt");
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(new KeyManager[] {new HandshakeCertificates.Builder().heldCertificate(cert).build().keyManager()}, null, null);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, new TrustManager[] {new HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate()).build().trustManager()}, null);
        platformDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        server.useHttps(tls.getSocketFactory(), false);
        server.start(InetAddress.getByName("127.0.0.1"), port);
    }

    public static void stop(MockWebServer server) throws Exception {
        server.shutdown();
        if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
        HttpsURLConnection.setDefaultSSLSocketFactory(platformDefault);
    }
}
