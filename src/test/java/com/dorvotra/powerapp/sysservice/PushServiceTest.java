package com.dorvotra.powerapp.sysservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvotra.powerapp.activity.RootWindow;
import com.dorvotra.powerapp.activity.SplashActivity;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.zhsw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.tcp.TcpService;
import app.tcp.server.PushServer;
import app.ui.handlers.SplashCountDownTimer;
import app.ui.handlers.SplashSkipListener;

/** The push channel (TCP) and the HTTP polling loop, from PushService started as SplashInitTask starts it. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private PushServer server;

    @After
    public void stopChannel() throws Exception {
        // stop() expects a running channel; the tap test starts none
        if (TcpService.getInstance().readThread != null) {
            TcpService.stop();
        }
        TcpService.mInstance = null;
        if (server != null) {
            server.stop();
        }
    }

    static ServiceController<PushService> startPushService() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app.getPackageName() + ".PushService").setPackage(app.getPackageName());
        return Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    static void await(BooleanSupplier done, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            RootWindow.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static ShadowNotificationManager notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String text(Notification n, int id) {
        View view = n.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void pushedNoticeBecomesANotificationWhoseTapReachesThePage() throws Exception {
        server = new PushServer(19090);
        server.offer("zhsw", "{\"notifytype\":\"7\",\"msgtitle\":\"T\",\"msg\":\"water cut\",\"msgparam\":\"{\\\"cmd\\\":\\\"OPEN\\\",\\\"param\\\":\\\"n1\\\"}\"}");
        RootWindow.open();
        startPushService();

        String login = server.received.poll(10, TimeUnit.SECONDS);
        assertTrue(login, login.startsWith("login/ {\"userCode\":\"zhsw-"));
        assertTrue(server.received.poll(10, TimeUnit.SECONDS).startsWith("pushService/triggerPush {\"appcode\":\"zhsw\",\"imei\":\""));
        await(() -> notifications().getNotification(7) != null, 10);

        Notification n = notifications().getNotification(7);
        assertEquals("push", n.getChannelId());
        assertEquals("T", text(n, R.id.textViewTitle));
        assertEquals("water cut", text(n, R.id.textViewInfo));
        PendingIntent tap = n.contentIntent;
        assertTrue(shadowOf(tap).isActivity());
        Intent opened = shadowOf(tap).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"cmd\":\"OPEN\",\"param\":\"n1\"}", opened.getStringExtra("POWER_NOTIFY_MESSAGE_PARAM"));

        // the tap opens the splash (behind its signature gate), whose init task hands the param to the open page
        tap(opened);
        await(() -> String.valueOf(shadowOf(RootWindow.page()).getLastLoadedUrl()).contains("onShellCommand"), 10);
        assertEquals("javascript:javascript:window._PowerWindow.onShellCommand('{\"cmd\":\"OPEN\",\"param\":\"n1\"}')",
                shadowOf(RootWindow.page()).getLastLoadedUrl());
    }

    /**
     * Opens the splash with the tapped intent, behind its signature gate, and skips the countdown to its init task.
     * Waits until the task has started the push service, so that its start lands in this test and not the next.
     */
    private static void tap(Intent opened) throws InterruptedException {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, opened).setup().get();
        ShadowDialog.getLatestDialog().dismiss();
        splash.countDownTimer = new SplashCountDownTimer(splash, 5000, 1000);
        splash.timeView.setOnClickListener(new SplashSkipListener(splash));
        splash.timeView.performClick();
        await(() -> shadowOf(splash.getApplication()).peekNextStartedService() != null, 10);
    }

    @Test
    public void tapWithNoWindowOpenKeepsTheParamInPexStorage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        tap(new Intent(app, SplashActivity.class).putExtra("POWER_NOTIFY_MESSAGE_PARAM", "{\"cmd\":\"OPEN\"}"));
        PowerStorage storage = RootWindow.service("pexStorage");
        await(() -> "{\"cmd\":\"OPEN\"}".equals(storage.getItem(0, "POWER_NOTIFY_MESSAGE_PARAM")), 10);
    }

    @Test
    public void destroyEndsTheWorkerAndChannelBeforeTheServiceStartsItselfAgain() throws Exception {
        server = new PushServer(19090);
        ServiceController<PushService> service = startPushService();
        assertTrue(server.received.poll(10, TimeUnit.SECONDS).startsWith("login/"));
        PushServiceProc proc = service.get().mPushServiceProc;
        service.destroy();
        assertEquals(PushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        proc.mThread.join(10000);
        assertFalse(proc.mThread.isAlive());
        assertTrue(TcpService.getInstance().listeners.isEmpty());
        assertTrue(TcpService.isStopped(TcpService.getInstance()));
    }

    @Test
    public void silentServerGetsHeartbeatsAndAfterFourTimeoutsTheChannelLogsInAgain() throws Exception {
        server = new PushServer(19090);
        server.silent = true;
        startPushService();
        assertTrue(server.received.poll(10, TimeUnit.SECONDS).startsWith("login/"));
        assertTrue(server.received.poll(10, TimeUnit.SECONDS).startsWith("pushService/triggerPush"));
        // a heart after each 15 s read timeout; the fourth timeout drops the line and the channel logs in again
        int hearts = 0;
        String got;
        while ((got = server.received.poll(30, TimeUnit.SECONDS)) != null && !got.startsWith("login/")) {
            assertEquals("heart/ ", got);
            hearts++;
        }
        assertNotNull("no second login", got);
        // the server reads each line on a thread of its own, so the fourth heart, written on the old line just before
        // it closed, may be logged after the new line's login; the new line's first heart comes 15 s later
        while ((got = server.received.poll(2, TimeUnit.SECONDS)) != null) {
            if (got.startsWith("heart/")) {
                hearts++;
            }
        }
        assertEquals(4, hearts);
    }
}
