/*
 * Runs the network bridges against a local TLS MockWebServer and checks both what the server
 * received and the script each service sent to the page. Before each test, LocalTls starts the
 * server on a free port and the root window opens. After the test, LocalTls shuts the server down
 * and puts back the TLS provider and default socket factory. The services finish on other threads,
 * so tests poll the page with await until the expected script appears or 20 seconds pass.
 * takeRequest returns requests in the order the server received them.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorvotra.powerapp.PowerDownloader;
import com.dorvotra.powerapp.activity.RootWindow;
import com.dorvotra.powerapp.activity.WindowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import java.io.RandomAccessFile;

import java.nio.file.Files;



import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;







import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;


import okio.Buffer;

/**
 * XHR, both downloaders and the uploader as the root page calls them, against a MockWebServer on 127.0.0.1.
 * NetClient registers only the https scheme, so the server speaks TLS with a certificate the client side trusts.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NetJobsTest {
    private MockWebServer server;
    private WindowActivity window;

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the server pick a free port; url() reads the real port after start.
        LocalTls.start(server, 0);
        window = RootWindow.open().get();
    }

    @After
    public void stop() throws Exception {
        LocalTls.stop(server);
    }

    private String url(String path) {
        return "https://127.0.0.1:" + server.getPort() + path;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is checked before each idle-and-sleep round. Between checks,
        // RootWindow.idle lets results from background threads reach the page, and the 10 ms sleep
        // keeps the loop from spinning.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            RootWindow.idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the page got a script that starts with the given text, and returns it. */
    private static String awaitScript(String start) throws InterruptedException {
        // Scripts reach the page with "javascript:" twice. The method strips both and returns, for
        // example, "PowerNet.onData(7,1);". String.valueOf turns a null URL, before any page load,
        // into "null" so startsWith does not throw.
        String prefix = "javascript:javascript:" + start;
        await(() -> String.valueOf(shadowOf(RootWindow.page()).getLastLoadedUrl()).startsWith(prefix));
        return shadowOf(RootWindow.page()).getLastLoadedUrl().substring("javascript:javascript:".length());
    }

    private File file(String name, int size) throws Exception {
        File f = new File(window.getFilesDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            // setLength sizes the file without writing its content, which is enough for upload
            // bodies.
            raf.setLength(size);
        }
        return f;
    }

    // pexXmlHttpMgr: open/setHeaders/send GET, then POST with form fields; PowerNet.onData(id,1), getData gives the body;
    // header values the page gives as a number or a boolean go as their text
    @Test
    public void xmlHttpGetAndPost() throws Exception {
        PowerXmlHttpMgr xhr = RootWindow.service("pexXmlHttpMgr");
        server.enqueue(new MockResponse().setBody("{\"名\":1}"));
        // The second argument is the request id that onData echoes back; the last argument is the
        // timeout.
        xhr.open(1, 7, "GET", url("/get"), 0);
        // The header values include a number and a boolean, and the server must receive them as
        // "2" and "false".
        xhr.setHeaders(1, 7, "{\"X-Token\":\"t1\",\"X-Page\":2,\"X-Debug\":false}");
        xhr.send(1, 7);
        assertEquals("PowerNet.onData(7,1);", awaitScript("PowerNet.onData(7,"));
        assertEquals("{\"名\":1}", xhr.getData(1, 7));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET /get HTTP/1.1", get.getRequestLine());
        assertEquals("t1", get.getHeader("X-Token"));
        assertEquals("2", get.getHeader("X-Page"));
        assertEquals("false", get.getHeader("X-Debug"));
        // After close, getData answers "" because the stored body is gone.
        xhr.close(1, 7);
        assertEquals("", xhr.getData(1, 7));

        server.enqueue(new MockResponse().setBody("posted"));
        xhr.open(1, 8, "POST", url("/post"), 5000);
        // The field goes form-encoded, with the UTF-8 bytes percent-escaped and the space as '+',
        // as the body assertion shows.
        xhr.setPostData(1, 8, "POST", "user", "张 三");
        xhr.send(1, 8);
        assertEquals("PowerNet.onData(8,1);", awaitScript("PowerNet.onData(8,"));
        assertEquals("posted", xhr.getData(1, 8));
        assertEquals("user=%E5%BC%A0+%E4%B8%89", server.takeRequest().getBody().readUtf8());
    }

    // an HTTP error and a send without open both answer -1 and leave the bridge working
    @Test
    public void xmlHttpErrorsAnswerMinusOne() throws Exception {
        PowerXmlHttpMgr xhr = RootWindow.service("pexXmlHttpMgr");
        server.enqueue(new MockResponse().setResponseCode(500));
        xhr.open(1, 3, "GET", url("/fail"), 0);
        xhr.send(1, 3);
        assertEquals("PowerNet.onData(3,-1);", awaitScript("PowerNet.onData(3,"));
        assertEquals("", xhr.getData(1, 3));

        // Id 4 was never opened, yet the send still ends in onData(4,-1) rather than an exception.
        xhr.send(1, 4);
        assertEquals("PowerNet.onData(4,-1);", awaitScript("PowerNet.onData(4,"));
        assertEquals("", xhr.getData(1, 4));

        // A normal request after both failures still succeeds, showing the failures left the
        // bridge usable.
        server.enqueue(new MockResponse().setBody("again"));
        xhr.open(1, 5, "GET", url("/again"), 0);
        xhr.send(1, 5);
        assertEquals("PowerNet.onData(5,1);", awaitScript("PowerNet.onData(5,"));
    }

    // pexDownloaderMgr.download with the progress dialog: file saved, progress 100, onDownloadRet(id,'1'); closeDownload forgets it
    @Test
    public void downloaderMgrSavesFileWithProgress() throws Exception {
        byte[] body = new byte[10000];
        // Each byte is its index mod 256, so a missing or reordered chunk fails the array
        // comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        // The dl/sub directories do not exist yet, so the saved file also proves they are created.
        File save = new File(window.getFilesDir(), "dl/sub/a.bin");
        PowerDownloaderMgr mgr = RootWindow.service("pexDownloaderMgr");
        mgr.download(1, 5, url("/a.bin"), save.getPath(), "下载", true);
        // The dialog is taken right after download starts, while it is the latest one shown.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("PowerNet.onDownloadRet(5,'1');", awaitScript("PowerNet.onDownloadRet(5,"));
        assertTrue(java.util.Arrays.equals(body, Files.readAllBytes(save.toPath())));
        assertEquals(100, dialog.getProgress());
        assertTrue(!dialog.isShowing());
        mgr.closeDownload(1, 5);
        // tasks is read directly to prove closeDownload removed the finished job.
        assertTrue(mgr.tasks.isEmpty());
    }

    // NetClient.downloadFile waits and retries while the server answers 403; other errors and cancel answer '2'
    @Test
    public void downloaderMgrRetriesOn403AndFailsOtherwise() throws Exception {
        PowerDownloaderMgr mgr = RootWindow.service("pexDownloaderMgr");
        server.enqueue(new MockResponse().setResponseCode(403));
        server.enqueue(new MockResponse().setBody("late"));
        File save = new File(window.getFilesDir(), "retry.txt");
        mgr.download(1, 6, url("/r"), save.getPath(), "", false);
        assertEquals("PowerNet.onDownloadRet(6,'1');", awaitScript("PowerNet.onDownloadRet(6,"));
        // Two requests show one 403 answer followed by one retry that got the body.
        assertEquals(2, server.getRequestCount());
        assertEquals("late", new String(Files.readAllBytes(save.toPath()), "UTF-8"));

        server.enqueue(new MockResponse().setResponseCode(404));
        mgr.download(1, 7, url("/missing"), new File(window.getFilesDir(), "m.txt").getPath(), "", false);
        assertEquals("PowerNet.onDownloadRet(7,'2');", awaitScript("PowerNet.onDownloadRet(7,"));

        // Throttled at 4096 bytes per 50 ms, the 200000 bytes need about 49 chunks, roughly 2.4 s,
        // which leaves time to cancel mid-transfer.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[200000])).throttleBody(4096, 50, TimeUnit.MILLISECONDS));
        mgr.download(1, 8, url("/slow"), new File(window.getFilesDir(), "slow.bin").getPath(), "下载", true);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> dialog.getProgress() > 0);
        // The positive button is the cancel control here. It is clicked only after progress is
        // above zero, so the transfer is already under way.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("PowerNet.onDownloadRet(8,'2');", awaitScript("PowerNet.onDownloadRet(8,"));
    }

    // pexDownloader.download: storage permission granted on the device, OkHttp FileDownloader, onDownloadRet(id,'1')
    @Test
    public void downloaderAfterStoragePermission() throws Exception {
        shadowOf(window.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.enqueue(new MockResponse().setBody("apk-bytes"));
        File save = new File(window.getFilesDir(), "pkg/app.apk");
        PowerDownloader downloader = RootWindow.service("pexDownloader");
        downloader.download(1, 11, url("/app.apk"), save.getPath(), "更新", true);
        assertEquals("PowerNet.onDownloadRet(11,'1');", awaitScript("PowerNet.onDownloadRet(11,"));
        assertEquals("apk-bytes", new String(Files.readAllBytes(save.toPath()), "UTF-8"));
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());

        // With the server down the connection fails, and the answer is '2'.
        server.shutdown();
        downloader.download(1, 12, url("/gone"), save.getPath(), "更新", true);
        assertEquals("PowerNet.onDownloadRet(12,'2');", awaitScript("PowerNet.onDownloadRet(12,"));
    }

    // pexUploaderMgr.upload: multipart "uploadFile" with the form fields and headers, progress to 100, onUploadRet(cb,'1',resp)
    @Test
    public void uploaderSendsMultipartWithProgress() throws Exception {
        File f = file("up.bin", 30000);
        // The single quotes in the response must come back escaped as \' inside the page's
        // single-quoted argument.
        server.enqueue(new MockResponse().setBody("ok 'done'"));
        ((PowerUploaderMgr) RootWindow.service("pexUploaderMgr")).upload(1, 9, url("/up"), f.getPath(),
                "{\"kind\":\"photo\"}", "{\"X-Token\":\"t9\"}", "上传", true);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("PowerNet.onUploadRet(9,'1','ok \\'done\\'');", awaitScript("PowerNet.onUploadRet(9,"));
        assertEquals(100, dialog.getProgress());
        RecordedRequest req = server.takeRequest();
        assertEquals("t9", req.getHeader("X-Token"));
        String body = req.getBody().readUtf8();
        assertTrue(body.contains("name=\"uploadFile\"; filename=\"up.bin\""));
        // Each key of the form-field JSON becomes its own multipart part next to the file part.
        assertTrue(body.contains("name=\"kind\"\r\n\r\nphoto\r\n"));
    }

    // a cancelled upload and a refused one answer '2'
    @Test
    public void uploaderCancelAndErrorAnswerTwo() throws Exception {
        PowerUploaderMgr mgr = RootWindow.service("pexUploaderMgr");
        // 16 MiB read at 16384 bytes per 20 ms is 1024 chunks, about 20 s, so the cancel surely
        // lands mid-upload.
        File big = file("big.bin", 16 * 1024 * 1024);
        // answers by path: the cancelled upload's retries must not take the refusal meant for the next one
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                // the request bodies are read this slowly
                return new MockResponse().throttleBody(16384, 20, TimeUnit.MILLISECONDS);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // /slow answers 200 with an empty body, and every other path answers 413.
                return request.getPath().equals("/slow") ? new MockResponse() : new MockResponse().setResponseCode(413);
            }
        });
        mgr.upload(1, 21, url("/slow"), big.getPath(), "", "", "上传", true);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> dialog.getProgress() > 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("PowerNet.onUploadRet(21,'2','');", awaitScript("PowerNet.onUploadRet(21,"));

        // The last argument false shows no dialog, and the 413 alone makes the answer '2' with an
        // empty response.
        mgr.upload(1, 22, url("/refuse"), file("small.bin", 10).getPath(), "", "", "", false);
        assertEquals("PowerNet.onUploadRet(22,'2','');", awaitScript("PowerNet.onUploadRet(22,"));
    }
}
