/*
 * Runs PushService against a local HTTPS server that answers the push poll, then checks the poll
 * request and the notifications built from the reply. The dispatcher answers every request with an
 * AJAX_RET whose retCode is "1" and whose data is a JSON string listing two messages, so repeated
 * polls get the same answer. LocalTls.start serves the MockWebServer over TLS on port 19091 before
 * the service starts, and the finally block stops it. stopChannel then stops the TCP channel and
 * clears its instance, so the next test builds a new one.
 */
package com.dorvotra.powerapp.sysservice;

import static com.dorvotra.powerapp.sysservice.PushServiceTest.await;
import static com.dorvotra.powerapp.sysservice.PushServiceTest.notifications;
import static com.dorvotra.powerapp.sysservice.PushServiceTest.startPushService;
import static com.dorvotra.powerapp.sysservice.PushServiceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvotra.zhsw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.concurrent.TimeUnit;

import app.tcp.TcpService;
import com.dorvotra.powerapp.service.LocalTls;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The HTTP polling loop PushService starts beside the TCP channel, against R.string.push_url (https: NetClient speaks only https). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushPollingTest {

    @After
    public void stopChannel() {
        // Clearing mInstance after stop makes the next startPushService create a new TCP channel.
        TcpService.stop();
        TcpService.mInstance = null;
    }

    @Test
    public void pollingTurnsTheServersNoticesIntoNotifications() throws Exception {
        MockWebServer web = new MockWebServer();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The first message has notifytype 3 and count jsq 4. The second has notifytype 5
                // and a msgparam that is itself a JSON string carrying a BROWSE_WEB command and a
                // URL.
                String list = "{\"delay\":3600,\"msglist\":[{\"notifytype\":\"3\",\"jsq\":4,\"msgtitle\":\"Bills\",\"typename\":\"bill\",\"msg\":\"x\"},"
                        + "{\"notifytype\":\"5\",\"jsq\":1,\"msgtitle\":\"Site\",\"msg\":\"read it\","
                        + "\"msgparam\":\"{\\\"cmd\\\":\\\"BROWSE_WEB\\\",\\\"param\\\":\\\"https://127.0.0.1/n\\\"}\"}]}";
                AJAX_RET ret = new AJAX_RET();
                ret.setRetCode("1");
                ret.data = list;
                return new MockResponse().setBody(ret.toJson());
            }
        });
        LocalTls.start(web, 19091);
        try {
            startPushService();
            // Waits up to 10 s for the first poll, which must be a POST to /push marked as
            // XMLHttpRequest with appcode=zhsw in its body.
            RecordedRequest request = web.takeRequest(10, TimeUnit.SECONDS);
            assertEquals("/push", request.getPath());
            assertEquals("XMLHttpRequest", request.getHeader("X-Requested-With"));
            assertTrue(request.getBody().readUtf8().contains("appcode=zhsw"));
            // Notifications are looked up by the message's notifytype as their id, 3 and 5.
            await(() -> notifications().getNotification(3) != null && notifications().getNotification(5) != null, 10);

            // The text view combines the count 4 and the typename "bill" into fixed wording.
            assertEquals("\u60a8\u6536\u5230\u4e86(4)\u6761bill\u6d88\u606f", text(notifications().getNotification(3), R.id.textViewInfo));
            // The content intent of notification 5 opens the BROWSE_WEB URL as a VIEW intent and
            // carries a POWER_NOTIFY_MESSAGE_PARAM extra.
            Intent browse = shadowOf(notifications().getNotification(5).contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals("https://127.0.0.1/n", browse.getDataString());
            assertNotNull(browse.getStringExtra("POWER_NOTIFY_MESSAGE_PARAM"));
        } finally {
            LocalTls.stop(web);
        }
    }
}
