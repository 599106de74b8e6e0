/*
 * Wraps a certificate File and turns .p12 file names into readable labels by Base64-decoding the
 * name, falling back to the raw text when decoding fails.
 */
package app.auth.methods;

import java.io.File;

import android.util.Base64;
import vpn.log.FileLogger;

public class CertificateFile {

    public static final String TAG = "a";

    /**
     * Set only by the constructor; toString reports just its name, not its path.
     */
    public File mFile;

    public CertificateFile(File file) { this.mFile = file; }

    public File getFile() { return mFile; }

    /**
     * Maps a .p12 certificate file name to a display name by Base64-decoding it.
     * Returns null for files that are not .p12.
     * @param file cert file
     */
    public static String decodeDisplayName(File file) {
        String fileName = file.getName();
        // The suffix check is case-sensitive, so a name ending in ".P12" takes the null path.
        if (fileName.endsWith(".p12")) {
            fileName = fileName.substring(0, fileName.length() - 4);
            // The split is on literal dots, so "<enc>.work.p12" yields the decoded first part
            // followed by "(work)", and any third part is dropped; flag 10 combines
            // Base64.URL_SAFE and Base64.NO_WRAP.
            String[] parts = fileName.split("\\.");
            if (parts.length > 1) {
                try {
                    return String.format("%s (%s)",
                            new String(Base64.decode(parts[0], 10)), parts[1]);
                } catch (IllegalArgumentException e) {
                    FileLogger.warn(TAG, String.format(
                            "Illegal base64 encoded name, uses plain file name: %s",
                            fileName));
                    return String.format("%s (%s)", parts[0], parts[1]);
                }
            }

            try {
                return new String(Base64.decode(fileName, 10));
            } catch (IllegalArgumentException e) {
                FileLogger.warn(TAG, String.format(
                        "Illegal base64 encoded name, uses plain file name: %s",
                        fileName));
                return fileName;
            }
        }

        return null;
    }

    @Override
    public String toString() { return mFile.getName(); }
}
