package app.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Checks the signing certificate of the running package against an expected SHA-1 fingerprint
 * (colon-separated hex).
 */
public class PackageVerifier {

    private final Context context;
    private final String sha1Fingerprint;

    public PackageVerifier(Context context, String sha1Fingerprint) {
        this.context = context;
        this.sha1Fingerprint = sha1Fingerprint;
    }

    private static Signature firstSignature(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return info.signatures == null || info.signatures.length == 0 ? null : info.signatures[0];
    }

    /** Hash of the package's first signing signature; 0 when it has none or is not installed. */
    public int getSignatureHash(Context context, String packageName) {
        try {
            Signature signature = firstSignature(context, packageName);
            return signature == null ? 0 : signature.hashCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** True when the SHA-1 of this package's signing certificate equals the expected fingerprint. */
    public boolean verify() {
        try {
            Signature signature = firstSignature(context, context.getPackageName());
            if (signature == null) return false;
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString().equalsIgnoreCase(sha1Fingerprint);
        } catch (Exception e) {
            return false;
        }
    }
}
