/*
 * Singleton that owns one read thread and one write thread around a TcpClient; startService starts
 * them and stop ends them. Callers queue packs with enqueuePack; the writer drains the queue,
 * while the reader connects, reads and reconnects. Received packs and online or offline events go
 * to the registered listeners, and each dispatch works on a copy of the listener list. The threads
 * reach the internal state through static accessors that take the service instance.
 */
package app.tcp;

import com.dorvotra.powerapp.net.TcpPack;

import app.ui.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TcpService {
    /**
     * Created lazily on the first getInstance call.
     */
    public static TcpService mInstance;

    public String host;
    public int port;
    public Thread readThread = null;
    public Thread writeThread = null;
    public TcpClient mClient = null;
    public Object connectLock = new Object();
    public Logger logger = LoggerFactory.getLogger(TcpService.class);
    public List<TcpEventListener> listeners = null;
    /**
     * Packs waiting to be sent. The list is guarded by its own monitor, while sendLock carries the
     * wake-up signal.
     */
    public List<TcpPack> sendQueue = null;
    public Object sendLock = new Object();
    /**
     * Volatile so both loop threads see a stop promptly.
     */
    public volatile boolean stopped = false;
    /**
     * Written only by the read thread.
     */
    public boolean online = false;

    public final String DATA_EVENT = "data";
    public final String ONLINE_EVENT = "online";
    public final String OFFLINE_EVENT = "offline";
    public final String KICKOFF_EVENT = "kickoff";

    public static void startService(String host, int port) {
        TcpService service = TcpService.getInstance();
        // Host and port must be set before start, because the read loop reads them each time it
        // builds a client.
        service.setHost(host);
        service.setPort(port);
        service.start();

    }

    /**
     * Both tasks are built once per instance and reused by every start.
     */
    public Runnable readTask = new TcpReadLoop(this);

    public Runnable writeTask = new TcpWriteLoop(this);

    public TcpService() {
        sendQueue = new ArrayList<TcpPack>();
        listeners = new ArrayList<TcpEventListener>();
    }

    public static TcpService getInstance() {
        if (mInstance == null) {
            mInstance = new TcpService();
        }
        return mInstance;
    }

    private void shutdown() {
        // Interrupting first wakes a writer blocked in wait. Disconnecting the client then
        // unblocks a pending read. Each join waits at most 500 ms.
        stopped = true;
        if (readThread != null) {
            readThread.interrupt();
        }
        if (writeThread != null) {
            writeThread.interrupt();
        }
        try {
            TcpClient client = mClient;
            if (client != null) {
                client.disconnect();
            }
            if (readThread != null) {
                readThread.join(500);
                readThread = null;
            }
            if (writeThread != null) {
                writeThread.join(500);
                writeThread = null;
            }
        } catch (InterruptedException e) {
            Logger2.logException(e);
        }

    }

    private void start() {
        // Reset so that a service stopped earlier can start again.
        stopped = false;
        logger.debug("start tcp service, ip:" + getHost() + ", port:" + getPort());
        readThread = new Thread(readTask);
        readThread.start();

        writeThread = new Thread(writeTask);
        writeThread.start();
    }

    public static void stop() {
        TcpService.getInstance().shutdown();
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void addListener(TcpEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(TcpEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void enqueuePack(TcpPack pack) {
        synchronized (sendQueue) {
            sendQueue.add(pack);
        }
        // The writer checks the queue size while holding sendLock before it waits, so this notify
        // cannot fall between its check and its wait.
        synchronized (sendLock) {
            sendLock.notify();
        }
    }

    /**
     * Each listener gets DATA_EVENT with the pack's JSON parameters. Only the copy is locked, so a
     * listener may add or remove listeners while being called.
     */
    public void dispatchPack(TcpPack recvPack) {
        List<TcpEventListener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<TcpEventListener>(listeners);
        }
        for (TcpEventListener listener : snapshot) {
            if (null != listener)
                listener.onTcpEvent( DATA_EVENT, recvPack.getJsonParam() );
        }
    }

    /**
     * Uses the same copy-then-call pattern as dispatchPack, for online, offline and other named
     * events.
     */
    public void dispatchEvent(String eventName, String eventMessage) {
        List<TcpEventListener> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<TcpEventListener>(listeners);
        }
        for (TcpEventListener listener : snapshot) {
            if (null != listener)
                listener.onTcpEvent( eventName, eventMessage );
        }
    }

    public static boolean isStopped(TcpService tcpService) {
        return tcpService.stopped;
    }

    public static TcpClient getClient(TcpService tcpService) {
        return tcpService.mClient;
    }

    public static Object getConnectLock(TcpService tcpService) {
        return tcpService.connectLock;
    }

    public static Logger getLogger(TcpService tcpService) {
        return tcpService.logger;
    }

    /**
     * Raw List, so callers cast removed elements back to TcpPack.
     */
    public static List getSendQueue(TcpService tcpService) {
        return tcpService.sendQueue;
    }

    public static Object getSendLock(TcpService tcpService) {
        return tcpService.sendLock;
    }

    /**
     * Returns the value that was just set.
     */
    public static boolean setOnline(TcpService tcpService, boolean value) {
        tcpService.online = value;
        return value;
    }

    public static boolean isOnline(TcpService tcpService) {
        return tcpService.online;
    }
    public static TcpClient setClient(TcpService tcpService, TcpClient client) {
        tcpService.mClient = client;
        return client;
    }
}
