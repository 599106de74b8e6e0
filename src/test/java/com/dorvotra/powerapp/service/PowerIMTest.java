package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvotra.powerapp.activity.RootWindow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.tcp.TcpService;
import app.tcp.server.PushServer;

/** pexIM: the page connects, logs in and sends over TcpService; events come back as PowerIM.onIMEvent. */
@RunWith(RobolectricTestRunner.class)
public class PowerIMTest {

    private PushServer server;
    private final List<String> seen = new ArrayList<String>();

    @After
    public void stopChannel() throws Exception {
        // stop() expects a running channel; the page's disconnect has stopped it unless the test failed first
        if (TcpService.getInstance().readThread != null) {
            TcpService.stop();
        }
        TcpService.mInstance = null;
        server.stop();
    }

    /** Runs the main looper task by task, keeping each script the page gets, until one contains the text. */
    private void awaitScript(String text) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                String url = shadowOf(RootWindow.page()).getLastLoadedUrl();
                if (url != null && (seen.isEmpty() || seen.get(seen.size() - 1) != url)) {
                    seen.add(url);
                    if (url.contains(text)) {
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("page never got " + text + ", got " + seen);
    }

    @Test
    public void pageConnectsSendsGetsDataAndSeesOfflineAndReconnect() throws Exception {
        server = new PushServer(0);
        RootWindow.open();
        PowerIM im = (PowerIM) shadowOf(RootWindow.page()).getJavascriptInterface("pexIM");

        im.connect(1, "127.0.0.1", server.port());
        awaitScript("onIMEvent('online', '')");

        im.sendPack(1, "login", "", "{\"userCode\":\"u1\"}");
        im.sendPack(1, "chat", "send", "{\"to\":\"u1\",\"text\":\"hi\"}");
        assertEquals("login/ {\"userCode\":\"u1\"}", server.received.poll(10, TimeUnit.SECONDS));
        assertEquals("chat/send {\"to\":\"u1\",\"text\":\"hi\"}", server.received.poll(10, TimeUnit.SECONDS));
        awaitScript("onIMEvent('data'");
        String data = shadowOf(RootWindow.page()).getLastLoadedUrl();
        assertTrue(data, data.contains("\\\"from\\\":\\\"u1\\\"") && data.contains("\\\"text\\\":\\\"hi\\\""));

        // the server goes away: offline, then the reader connects again after 5 s and closes the old socket
        java.net.Socket first = TcpService.getInstance().mClient.socket;
        server.dropAll();
        awaitScript("onIMEvent('offline', '')");
        awaitScript("onIMEvent('online', '')");
        assertTrue(first.isClosed());

        im.disconnect(1);
        awaitScript("onIMEvent('offline', '')");
    }

    @Test
    public void disconnectBeforeConnectDoesNothing() throws Exception {
        server = new PushServer(0);
        RootWindow.open();
        PowerIM im = (PowerIM) shadowOf(RootWindow.page()).getJavascriptInterface("pexIM");

        im.disconnect(1);
        assertTrue(TcpService.isStopped(TcpService.getInstance()));
    }
}
