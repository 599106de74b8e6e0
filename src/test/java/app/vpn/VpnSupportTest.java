package app.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import vpn.log.FileLogger;

/** The VPN file log and the route order. */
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

    private static Map<String, String> range(String from, String to) {
        Map<String, String> m = new HashMap<>();
        m.put("host_from", from);
        m.put("host_to", to);
        return m;
    }

    @Test
    public void routesSortByStartThenEndAddress() {
        List<Map<String, String>> routes = new ArrayList<>(List.of(range("10.0.0.9", "10.0.0.9"),
                range("intra.host", "intra.host"), range("10.0.0.1", "10.0.0.20"), range("9.255.0.1", "9.255.0.1"),
                range("10.0.0.1", "10.0.0.5")));
        routes.sort(new HostRouteComparator(new RouteBuilder()));
        List<String> order = new ArrayList<>();
        for (Map<String, String> r : routes) order.add(r.get("host_from") + "-" + r.get("host_to"));
        assertEquals(List.of("9.255.0.1-9.255.0.1", "10.0.0.1-10.0.0.5", "10.0.0.1-10.0.0.20", "10.0.0.9-10.0.0.9",
                "intra.host-intra.host"), order);
    }
}
