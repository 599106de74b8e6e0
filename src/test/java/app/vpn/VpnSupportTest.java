/*
 * Writes a warning through FileLogger, packs the log into logs.zip in the cache directory, shuts
 * the logger down and reads the log entry back out of the zip to find the message. The check
 * relies on packLogs including the line written just before it.
 */
package app.vpn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.zip.ZipFile;

import vpn.log.FileLogger;

/** The VPN file log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VpnSupportTest {

    @Test
    public void fileLogIsPackedIntoAZip() throws Exception {
        FileLogger.init(RuntimeEnvironment.getApplication());
        FileLogger.warn("t", "tunnel lost");
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs.zip");
        FileLogger.packLogs(zip);
        FileLogger.shutdown();
        try (ZipFile z = new ZipFile(zip)) {
            String log = new String(z.getInputStream(z.getEntry(FileLogger.LOG_FILE_NAME)).readAllBytes());
            assertTrue(log.contains("tunnel lost"));
        }
    }
}
