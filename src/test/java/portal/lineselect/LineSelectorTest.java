package portal.lineselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.vpn.Gateway;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import portal.api.PortalApi;
import vpn.gateway.VpnGateway;

/** Best-line selection from the gateway's line page; the lines are probed over HTTPS. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LineSelectorTest {
    VpnGateway gateway;
    /**
     * Serves the line page; each startSelect that fetches it takes the next queued response.
     */
    MockWebServer page = new MockWebServer();
    /**
     * Selected addresses and error statuses, in the order they were reported.
     */
    List<String> got = new ArrayList<>();
    LineSelector selector;

    @Before
    public void setUp() throws Exception {
        gateway = Gateway.start("alice", "secret");
        page.start();
        // buildChain() returns the selector itself, ready to take a listener.
        selector = new LineSelector().buildChain();
        selector.setListener(new LineListener() {
            @Override public void onSelected(String addr) { got.add(addr); }
            @Override public void onError(int status) { got.add(String.valueOf(status)); }
        });
    }

    @After
    public void tearDown() throws Exception {
        page.shutdown();
        gateway.shutdown();
        // Clears Gateway's static state after shutdown so the next test's start() begins fresh.
        Gateway.reset();
    }

    private String line() {
        // The selected address is reported as scheme, host and port with no path, which is why
        // tests compare it with this value.
        return "https://127.0.0.1:" + gateway.getPort();
    }

    @Test
    public void racesTheScriptLinesAndPicksTheLiveOne() {
        // The port-1 line fails; the gateway line wins and is reported without its
        // /com/PhoneModule.xml path.
        page.enqueue(new MockResponse().setBody("<script>var links = \"https://127.0.0.1:1/x|" + line()
                + "/com/PhoneModule.xml\";</script>"));
        selector.startSelect("127.0.0.1:" + page.getPort() + "/");
        assertEquals(List.of(line()), got);
    }

    @Test
    public void fallsBackToImageLines() {
        // With no links script, the img and win_location addresses are used; both point to the
        // same gateway, and it is reported once.
        page.enqueue(new MockResponse().setBody("<img src=\"" + line() + "/a.gif\"> win_location(\"" + line() + "/por/\")"));
        selector.startSelect("http://127.0.0.1:" + page.getPort() + "/");
        assertEquals(List.of(line()), got);
    }

    @Test
    public void aPlainHttpLineIsRacedAgainWithoutTheFirstRacesLateFailures() throws Exception {
        // Delays every reply: /b fails with 500 after 700 ms, and /d returns a links script naming
        // the gateway after 1500 ms.
        MockWebServer slow = new MockWebServer();
        slow.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                // the first race's /b fails late, while the second race waits for its slow /d
                MockResponse reply = request.getPath().equals("/b") ? new MockResponse().setResponseCode(500)
                        : new MockResponse().setBody("<script>var links = \"" + line() + "/p\";</script>");
                return reply.setHeadersDelay(request.getPath().equals("/b") ? 700 : 1500, TimeUnit.MILLISECONDS);
            }
        });
        slow.start();
        // The second race: a line that never connects plus the slow /d page.
        String second = "<script>var links = \"https://127.0.0.1:1/y|http://127.0.0.1:" + slow.getPort() + "/d\";</script>";
        // The first race's two plain-HTTP lines are fetched as pages: /a gets the page's next
        // queued response and /b gets the late 500.
        page.enqueue(new MockResponse().setBody("<script>var links = \"http://127.0.0.1:" + page.getPort() + "/a|http://127.0.0.1:" + slow.getPort() + "/b\";</script>"));
        page.enqueue(new MockResponse().setBody(second));
        // Queued twice, because the page answers every request in turn.
        page.enqueue(new MockResponse().setBody(second));
        selector.startSelect("http://127.0.0.1:" + page.getPort() + "/");
        slow.shutdown();
        // /b's late failure must not add an error: the only entry is the gateway line found by the
        // second race.
        assertEquals(List.of(line()), got);
    }

    @Test
    public void errors() {
        // An empty address is reported as -1, without fetching the page.
        selector.startSelect("");
        // A page with no lines gives -3, and so does a script whose lines all fail.
        page.enqueue(new MockResponse().setBody("<html>no lines</html>"));
        selector.startSelect("http://127.0.0.1:" + page.getPort() + "/");
        page.enqueue(new MockResponse().setBody("<script>var links = \"https://127.0.0.1:1/x|https://127.0.0.1:2/y\";</script>"));
        selector.startSelect("http://127.0.0.1:" + page.getPort() + "/");
        // image lines that all fail, twice: the second selection reports again
        for (int i = 0; i < 2; i++) {
            page.enqueue(new MockResponse().setBody("win_location(\"https://127.0.0.1:1/x\") win_location(\"https://127.0.0.1:2/y\")"));
            selector.startSelect("http://127.0.0.1:" + page.getPort() + "/");
        }
        assertEquals(List.of("-1", "-3", "-3", "-3", "-3"), got);
    }

    @Test
    public void portalNeedsAHost() {
        // Without a host set, PortalApi has no configuration.
        assertNull(PortalApi.getInstance().getConf());
    }
}
