/*
 * Host name check for the splash request. It logs each name and accepts only the single literal
 * host it compares against, rejecting every other name regardless of the session.
 */
package app.splash.net;

import app.ui.Logger2;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class TaxHostnameVerifier implements HostnameVerifier {
    public final SplashLoader loader;

    public TaxHostnameVerifier(SplashLoader loader) {
        super();
        this.loader = loader;
    }

    public boolean verify(String hostname, SSLSession session) {
        Logger2.debug("verify", "" + hostname);
        if ("mobile.portal-service.example".equals(hostname)) {
            return true;
        }
        return false;
    }
}
