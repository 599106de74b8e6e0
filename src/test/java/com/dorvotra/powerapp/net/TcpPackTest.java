/*
 * Checks that a TcpPack turns into a frame and back, then drives TcpClient.readPack over a real
 * loopback socket. toBytes gives a header of exactly headerLength bytes followed by a JSON body,
 * and parse reads the trimmed header text. The socket tests open a ServerSocket on a free port,
 * connect the client, then accept the peer. The peer side then writes raw bytes, so the tests
 * control exactly how frames reach the client.
 */
package com.dorvotra.powerapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import org.junit.Test;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.FutureTask;

import app.tcp.TcpClient;

/** The frame rules: 24-byte header "[[@#$%]]/version/body length/", JSON body; bad headers are refused. */
public class TcpPackTest {

    /**
     * Every pack gets the method "m", so only the action and the JSON differ between tests.
     */
    private static TcpPack pack(String action, String json) {
        TcpPack p = new TcpPack();
        p.setAction(action);
        p.setMethod("m");
        p.setJsonParam(json);
        return p;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void toBytesAndParseRoundTrip() {
        // The body holds one character that takes three bytes in UTF-8, so the lengths checked
        // below must count bytes, not characters.
        byte[] frame = pack("chat", "{\"text\":\"\u6c34\"}").toBytes();
        // The header is ASCII, one byte per character, so decoding headerLength bytes gives a
        // string of exactly that length.
        String head = new String(frame, 0, TcpPack.headerLength, StandardCharsets.UTF_8);
        assertEquals(TcpPack.headerLength, head.length());
        // Trimming drops the spaces that pad the header out to its fixed length.
        TcpPack parsed = TcpPack.parse(head.trim());
        assertEquals("1.0", parsed.version);
        // The total length is header plus body bytes, which must equal the whole frame array.
        assertEquals(frame.length, parsed.getTotalLength());
        // The body is a JSON object in which jsonParam stays a string holding the inner JSON, not
        // a nested object.
        Map<String, String> body = new Gson().fromJson(
                new String(frame, TcpPack.headerLength, parsed.getBodyLength(), StandardCharsets.UTF_8), Map.class);
        assertEquals("chat", body.get("action"));
        assertEquals("{\"text\":\"\u6c34\"}", body.get("jsonParam"));
    }

    @Test
    public void badHeadersAreRefused() {
        // Only the marker is wrong here, so parse answers null; a header with no length field is
        // also null.
        assertNull(TcpPack.parse("[[@#$%]X/1.0/12/"));
        assertNull(TcpPack.parse("[[@#$%]]/1.0"));
        try {
            // Unlike a bad marker, a length that is not a number throws instead of answering null.
            TcpPack.parse("[[@#$%]]/1.0/x/");
            fail("a length that is no number cannot be read");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void clientJoinsAFrameSplitAcrossReadsAndFailsOnAClosedConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort(), 5000);
            // Connect comes before accept because accept blocks until the client arrives.
            client.connect();
            Socket peer = server.accept();
            byte[] frame = pack("notify", "{\"a\":1}").toBytes();
            OutputStream out = peer.getOutputStream();
            // Splitting at byte 10 cuts inside the header, and the pause makes the client likely
            // to see two separate reads.
            out.write(Arrays.copyOf(frame, 10));
            out.flush();
            Thread.sleep(200);
            out.write(Arrays.copyOfRange(frame, 10, frame.length));
            out.flush();
            TcpPack got = client.readPack();
            assertEquals("notify", got.getAction());
            assertEquals("{\"a\":1}", got.getJsonParam());

            peer.close();
            try {
                client.readPack();
                fail("end of stream must end the connection");
            } catch (RuntimeException expected) {
            }
            client.disconnect();
        }
    }

    @Test
    public void clientDropsAFrameWhoseBodyIsNoJsonAndReadsTheNext() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            TcpClient client = new TcpClient("127.0.0.1", server.getLocalPort(), 5000);
            client.connect();
            Socket peer = server.accept();
            // The header announces 5 body bytes, and "hello" supplies exactly 5, so the frame is
            // well sized but its body is not JSON.
            StringBuilder bad = new StringBuilder("[[@#$%]]/1.0/5/");
            while (bad.length() < TcpPack.headerLength) {
                bad.append(' ');
            }
            // the reader takes the bad frame in one read and the next frame in a later one
            FutureTask<TcpPack> read = new FutureTask<TcpPack>(client::readPack);
            new Thread(read).start();
            OutputStream out = peer.getOutputStream();
            out.write(bad.append("hello").toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
            Thread.sleep(200);
            out.write(pack("notify", "{\"a\":2}").toBytes());
            out.flush();
            // get returns only once readPack finishes, so the bad frame must have been skipped
            // rather than handed back.
            TcpPack got = read.get();
            assertEquals("notify", got.getAction());
            assertEquals("{\"a\":2}", got.getJsonParam());
            client.disconnect();
            peer.close();
        }
    }
}
