/*
 * Blocking TCP client for TcpPack messages, each a header of TcpPack.headerLength bytes followed
 * by a JSON body whose length the header gives. Incoming bytes collect in a shared buffer until a
 * whole pack can be parsed, and any bytes past that pack stay in the buffer for the next read.
 * connect must run before readPack or writePack. A read timeout queues a heartbeat on the
 * TcpService singleton and returns null. disconnect sets closed, so a read that then fails returns
 * null instead of throwing.
 */
package app.tcp;

import com.google.gson.Gson;
import com.dorvotra.powerapp.net.TcpPack;

import app.ui.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCP服务连接
 */
public class TcpClient {
    public String host;
    public int port;
    public int timeout;
    public Socket socket = null;
    /**
     * Holds received bytes that do not yet form a whole pack, including leftovers after the last
     * parsed pack.
     */
    public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public InputStream input = null;
    public OutputStream output = null;
    public Logger log = LoggerFactory.getLogger(TcpClient.class);
    /**
     * Volatile so that readPack and writePack, running on other threads, see a disconnect at once.
     */
    public volatile boolean closed = false;

    public TcpClient(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Returns null both when more data is needed (buffer kept) and when the data is unusable
     * (buffer reset). clientBytes must begin at the start of a pack.
     */
    private TcpPack parsePack(byte[] clientBytes, int clientLen) {
        // 包头未接收完整
        if (clientLen < TcpPack.headerLength) {
            return null;
        }
        TcpPack pack = null;
        // Surrounding whitespace in the header is trimmed before parsing.
        String packHeader = new String(clientBytes, 0, TcpPack.headerLength).trim();
        pack = TcpPack.parse(packHeader);
        if (pack == null) {
            buffer.reset();
            return null;
        }

        int bodyLength = pack.getBodyLength();
        // Capping the length at MAX_VALUE minus headerLength keeps headerLength + bodyLength from
        // overflowing in the check below.
        if (bodyLength < 0 || bodyLength > Integer.MAX_VALUE - TcpPack.headerLength) {
            buffer.reset();
            return null;
        }

        // 包体未接收完整时，等待后续数据
        if (clientLen < TcpPack.headerLength + bodyLength) {
            return null;
        }

        // 包体接收完整时，读取包体
        {
            // Decodes with the default charset; bodyLength counts bytes, not characters.
            String body = new String(clientBytes, TcpPack.headerLength, bodyLength);
            Map<String, String> bodyMap = null;
            try {
                Gson gson = new Gson();
                // With a raw Map target, Gson stores JSON numbers as Double at runtime despite the
                // declared String values.
                bodyMap = gson.fromJson(body, Map.class);
            } catch (Exception e) {
                log.error("解包时异常，无法转换JSON: " + body);
                buffer.reset();
                return null;
            }

            pack.putAll(bodyMap);
        }

        // 多了的数据放回到缓冲区
        int totalLength = pack.getTotalLength();
        // Example: with 100 bytes held and a total pack length of 60, bytes 60 to 99 are copied
        // back as the start of the next pack.
        if (totalLength >= 0 && totalLength < clientLen) {
            buffer.reset();
            buffer.write(clientBytes, totalLength, clientLen - totalLength);
        } else {
            buffer.reset();
        }

        return pack;
    }

    private void sendHeartbeat() {
        log.debug("读超时，向服务器发送心跳");
        TcpPack pack = new TcpPack();
        pack.setAction("heart");
        TcpService.getInstance().enqueuePack(pack);
    }

    /*
     * 读取服务器发送的数据包，若超时，则发送心跳包
     */
    public TcpPack readPack() {
        // 读取服务器的响应数据
        while(!closed){
            try {
                // At most 2048 bytes arrive per read, so larger packs are assembled over several
                // iterations in buffer.
                byte[] bClient = new byte[2048];
                try {
                    int clientLen = input.read(bClient);
                    if (clientLen < 0) {
                        throw new IOException("connection closed by server");
                    }
                    TcpPack recvPack = null;
                    // With leftover bytes, the new chunk is appended and the whole buffer is
                    // parsed. Otherwise the fresh chunk is parsed directly, though it is still
                    // copied into buffer so that an incomplete pack survives.
                    if (buffer.size() > 0) {

                        buffer.write(bClient, 0, clientLen);
                        recvPack = parsePack(buffer.toByteArray(), buffer.size());

                    } else {
                        buffer.write(bClient, 0, clientLen);
                        recvPack = parsePack(bClient, clientLen);
                        if (recvPack == null) {
                            // Only part of a pack has arrived, so another read follows.
                            continue;
                        }
                    }

                    // Reached from the buffered path; a null here falls through to another read.
                    if (recvPack != null) {
                        return recvPack;
                    }

                } catch (SocketTimeoutException e) {
                    // 在规定的时间内，未收到服务器的应答。所以重新发送心跳，来检测服务器状态
                    sendHeartbeat();
                    // Returns null so the caller can count missed replies. The heartbeat is only
                    // queued here; the writer thread sends it.
                    return null;
                }
            } catch (final Exception e) {
                // 程序出现异常
                if (!closed) {
                    // While the client is open, failures propagate as RuntimeException so the read
                    // loop reconnects. After disconnect they end the read quietly.
                    throw new RuntimeException(e);
                }
                return null;
            }
        }
        return null;
    }

    /*
     * 写数据到服务器
     */
    public boolean writePack(TcpPack pack) {
        // Returns false instead of throwing, which lets the writer put the pack back in the queue.
        if (output == null || closed) {
            return false;
        }
        try {
            output.write(pack.toBytes());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void connect() {
        // A second call keeps the existing socket.
        if (socket != null) {
            return;
        }
        try {
            log.debug("try to connect to server...");
            socket = new Socket();
            InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            // The connection attempt waits at most 10 seconds. timeout then limits each blocking
            // read, so readPack sees a SocketTimeoutException.
            socket.connect(socketAddress, 10 * 1000);
            socket.setSoTimeout(timeout);
            input = socket.getInputStream();
            output = socket.getOutputStream();
            log.debug("connected ok");
        } catch (Exception e) {
            log.debug("connected failed, " + e.getMessage());
            // Rethrown unchecked so that the read loop's RuntimeException handler waits and
            // retries.
            throw new RuntimeException(e);
        }
    }

    public void disconnect() {
        if (socket == null) {
            return;
        }
        // closed is set before the socket closes, so the read thread, failing on the closed
        // stream, returns null rather than throwing.
        closed = true;

        try {
            socket.close();
        } catch (IOException e) {
            Logger2.logException(e);
        }
        socket = null;
    }
}
