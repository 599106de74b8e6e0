/*
 * Defines an abstract fingerprint authentication contract bound to an Android Context, together
 * with its supporting types. A caller wraps a Signature, Cipher or Mac in a CryptoObject and
 * passes it to authenticate along with a CancellationSignal, flags, an AuthenticationCallback and
 * a Handler. Results come back through the callback, and a successful result pairs the
 * CryptoObject with a FingerprintInfo. Subclasses supply the hardware and enrollment checks, the
 * authenticate logic and cancel.
 */
package fingerprint.impl;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public abstract class FingerprintAuthenticator {
    public Context context;

    public static class AuthenticationResult {
        public CryptoObject crypto;
        public FingerprintInfo fingerprintInfo;

        public  AuthenticationResult(CryptoObject crypto, FingerprintInfo fingerprintInfo) {
            this.crypto = crypto;
            this.fingerprintInfo = fingerprintInfo;
        }

        public FingerprintInfo getFingerprintInfo() {
            return this.fingerprintInfo;
        }

        public CryptoObject getCryptoObject() {
            return this.crypto;
        }
    }

    /**
     * Holds exactly one of the three crypto kinds. Each getter returns the object only when it is
     * that kind and null otherwise, so for an object built from a Cipher both getSignature and
     * getMac return null.
     */
    public static class CryptoObject {
        public final Object crypto;

        public CryptoObject(Signature signature) {
            this.crypto = signature;
        }

        public CryptoObject(Cipher cipher) {
            this.crypto = cipher;
        }

        public CryptoObject(Mac mac) {
            this.crypto = mac;
        }

        public Signature getSignature() {
            return this.crypto instanceof Signature ? (Signature)this.crypto : null;
        }

        public Cipher getCipher() {
            return this.crypto instanceof Cipher ? (Cipher)this.crypto : null;
        }

        public Mac getMac() {
            return this.crypto instanceof Mac ? (Mac)this.crypto : null;
        }
    }

    /**
     * Every callback method does nothing by default, so subclasses override only the events they
     * handle.
     */
    public static abstract class AuthenticationCallback {
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
        }

        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        }

        public void onAuthenticationSucceeded(FingerprintAuthenticator.AuthenticationResult result) {
        }

        public void onAuthenticationFailed() {
        }

        public void onAuthenticationAcquired(int acquireInfo) {
        }
    }

    public FingerprintAuthenticator(Context context) {
        this.context = context;
    }

    public abstract void authenticate(CryptoObject crypto, CancellationSignal cancel, int flags, AuthenticationCallback callback, Handler handler);
    public abstract boolean isHardwareDetected();
    public abstract boolean hasEnrolledFingerprints();
    public abstract void cancel();
}
