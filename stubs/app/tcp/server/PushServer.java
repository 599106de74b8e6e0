// Stand-in for the push/IM TCP server (not in the tree): listens on 127.0.0.1, reads TcpPack frames ("[[@#$%]]/1.0/<body length>/"
// padded to 24 bytes, then a JSON body), answers heart packs, keeps who logged in, sends the queued notices of an app code on
// triggerPush and routes a pack whose JSON names "to" to that user's connection.
package app.tcp.server;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class PushServer {
    private final Gson gson = new Gson();
    private final ServerSocket serverSocket;
    private final List<Socket> connections = new CopyOnWriteArrayList<Socket>();
    private final Map<String, Socket> users = new ConcurrentHashMap<String, Socket>();
    private final Map<String, List<String>> pending = new ConcurrentHashMap<String, List<String>>();
    /** Every pack received, as "action/method jsonParam". */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    /** When set, heart packs go unanswered, as from a server that hangs. */
    public volatile boolean silent;

    public PushServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        serverSocket.setReuseAddress(true);
        Thread accept = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket socket = serverSocket.accept();
                        connections.add(socket);
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        });
                        t.setDaemon(true);
                        t.start();
                    }
                } catch (IOException closed) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Queues a notice (a NotifyBean as JSON) for the devices of appCode; sent on their next triggerPush. */
    public void offer(String appCode, String notice) {
        pending.computeIfAbsent(appCode, k -> new CopyOnWriteArrayList<String>()).add(notice);
    }

    /** Closes every client connection, as a server restart would. */
    public void dropAll() throws IOException {
        for (Socket s : connections) {
            s.close();
        }
    }

    public void stop() throws IOException {
        serverSocket.close();
        dropAll();
    }

    @SuppressWarnings("unchecked")
    private void serve(Socket socket) {
        String user = null;
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[24];
            while (true) {
                in.readFully(header);
                String[] parts = new String(header, StandardCharsets.UTF_8).trim().split("/");
                if (parts.length < 3 || !"[[@#$%]]".equals(parts[0])) {
                    throw new IOException("bad frame header");
                }
                byte[] body = new byte[Integer.parseInt(parts[2])];
                in.readFully(body);
                Map<String, String> pack = gson.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
                String action = pack.get("action"), method = pack.get("method"), json = pack.get("jsonParam");
                received.add(action + "/" + (method == null ? "" : method) + " " + (json == null ? "" : json));
                Map<String, String> param = json == null ? new HashMap<String, String>() : gson.fromJson(json, Map.class);
                if ("heart".equals(action)) {
                    if (!silent) {
                        send(socket, "heart", null, null);
                    }
                } else if ("login".equals(action)) {
                    user = param.get("userCode");
                    users.put(user, socket);
                } else if ("pushService".equals(action) && "triggerPush".equals(method)) {
                    List<String> notices = pending.remove(param.get("appcode"));
                    if (notices != null) {
                        for (String notice : notices) {
                            send(socket, "pushService", "notify", notice);
                        }
                    }
                } else if (param.get("to") != null && users.containsKey(param.get("to"))) {
                    param.put("from", user);
                    send(users.get(param.get("to")), action, method, gson.toJson(param));
                }
            }
        } catch (Exception e) {
            if (user != null) {
                users.remove(user, socket);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void send(Socket socket, String action, String method, String json) throws IOException {
        Map<String, String> pack = new HashMap<String, String>();
        pack.put("action", action);
        if (method != null) {
            pack.put("method", method);
        }
        if (json != null) {
            pack.put("jsonParam", json);
        }
        byte[] body = gson.toJson(pack).getBytes(StandardCharsets.UTF_8);
        StringBuilder header = new StringBuilder("[[@#$%]]/1.0/").append(body.length).append('/');
        while (header.length() < 24) {
            header.append(' ');
        }
        byte[] head = header.toString().getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[head.length + body.length];
        System.arraycopy(head, 0, frame, 0, head.length);
        System.arraycopy(body, 0, frame, head.length, body.length);
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(frame);
            out.flush();
        }
    }
}
