/*
 * Keeps a long-lived TCP session to a configured host alive by sending periodic request packets,
 * reading framed responses, and reporting connection events and logouts to an Android Handler.
 * start2 stores the handler and launches StartTask once. StartTask resolves host and port from
 * RemoteConfig and spawns the worker, which alternates between connectServer (socket connect plus
 * handshake) and queryLoop until stopped. The worker writes the fields stopped, queryThread,
 * errorCount, timeoutTime, connectStartTime and totalConnected, and getDuration and
 * getConnectionState read them from other threads. stop() sets stopped and interrupts the worker.
 */
package app.vpn.protocol;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.sangfor.ssl.l3vpn.service.SvpnServiceManager;
import com.sangfor.ssl.service.timeqry.TimeQryException;
import com.sangfor.ssl.service.utils.network.HttpConnect;

import app.vpn.sdk.common.NetworkConstants;
import app.config2.RemoteConfig;
import app.config2.SettingsStore;
import vpn.log.FileLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TimeQuery {
    /**
     * Created on the first getInstance call and then reused.
     */
    public static TimeQuery instance = null;
    public static final String TAG   = "f";
    /**
     * <p>
     * 两次查询之间的等待轮数，每轮等待WAIT_STEP_TIME毫秒
     * </p>
     */
    public static final int SLEEP_ROUNDS = 30 / 5;

    /**
     * logoutOldSession puts the global_host value in front of this path and the old session id
     * after it.
     */
    public static final String LOGOUT_PATH = "/por/timequery.csp?msg=logout&oldsessid=";

    /**
     * With SLEEP_ROUNDS of 6, a normal cycle in queryLoop waits 6 × 5000 ms = 30 s between
     * requests. After a send or receive error, or with skipWait set, it waits a single 5 s step.
     */
    public static final int WAIT_STEP_TIME = 5000;

    /**
     * Default only; StartTask overwrites host and port with the address parsed from RemoteConfig.
     */
    public int port = 443;

    public String host = "";
    /**
     * Counts consecutive failed exchanges; 2 or more means disconnected for getConnectionState and
     * getDuration. A successful handshake or exchange resets it to 0.
     */
    public int errorCount = 0;
    /**
     * Milliseconds of earlier connected spans; connectStartTime marks the start of the current
     * span and is 0 when there is none.
     */
    public long totalConnected = 0;
    public long connectStartTime = 0;

    public static TimeQuery getInstance() {
        if (instance == null) {
            instance = new TimeQuery();
        }
        return instance;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns 2 once errorCount reaches 2 and 1 otherwise, including before any connection has
     * been made.
     */
    public int getConnectionState() {
        if (errorCount >= 2) // 当前连接断开
        {
            return 2;
        }

        return 1;
    }

    public State getState() {
        return state;
    }
    
    public void stopVpnService() {
        SvpnServiceManager svpnServiceManage = SvpnServiceManager.getInstance();
        if(svpnServiceManage.xV()) {
            svpnServiceManage.yV();
        } 
    }

    /**
     * Header fields of the last valid response: sequence, ack, start and end time. updateState
     * overwrites them for each handled packet.
     */
    public class State {
        public long seqNo;
        public long ackNo;
        public long startTime;
        public long lastTime;

    };

    public State state = new State();

    /**
     * <p>
     * 停止标记
     * </p>
     */
    public volatile boolean stopped = true;

    /**
     * <p>
     * 防止重复发送退出通知
     * </p>
     */
    public volatile boolean logoutNotified = false;

    /**
     * When true, queryLoop waits one 5 s step instead of six and leaves any longer wait after its
     * current step. It is volatile so the worker sees a change made by another thread during the
     * wait.
     */
    public volatile boolean skipWait = false;
    
    public void setSkipWait(boolean skipWait) {
        this.skipWait = skipWait;
    }

    /**
     * Identifies the current worker. runQueryThread and queryLoop exit as soon as their own thread
     * no longer equals this field, so clearing it retires an old worker.
     */
    public volatile Thread queryThread = null;

    /**
     * Used only by the worker thread; connectServer replaces it on each connect attempt.
     */
    public Socket socket = null;

    /**
     * <p>
     * 服务的结束时间。
     * </p>
     */
    public long timeoutTime = 0;

    /**
     * Keeps start2 from launching a second StartTask. stop and the StartTask failure paths clear
     * it, and runQueryThread clears it on exit only while it is still the current worker.
     */
    public boolean threadStarted = false;

    /**
     * Clears stopped before checking the flag, so calling start2 after stop resumes. If a task is
     * already running, only the handler and the stop flag change.
     */
    public void start2(Handler mHandler) {
        this.mHandler = mHandler;

        stopped = false;
        
        if (!threadStarted) {
            threadStarted = true;
            Thread t = new Thread(new StartTask());
            t.start();
        }
    }

    /**
     * <p>
     * 主要逻辑
     * </p>
     */
    class StartTask implements Runnable {
        public void run() {
            // start2 has cleared the flag; a stop() made before this task ran stands
            if (stopped) {
                return;
            }

            FileLogger.info("TimeQry", "onCreate TimeQuery service");

            // 准备参数
            RemoteConfig.HostAddress ap = RemoteConfig.getInstance().parseRealLine();
            // Without an address, the flag is reset so a later start2 can retry, and a logout is
            // posted, which also sets stopped.
            if (ap == null) {
                FileLogger.warn("TimeQry", "can out find service ip and port.");
                threadStarted = false;
                notifyActivity(MSG_LOGOUT, null);
                return;
            } else {
                host = ap.getHost();
                port = ap.getPort();
            }
            // Read here only to name the worker thread.
            String twfid = (String) SettingsStore.getInstance().get("twfid.twfid");

            FileLogger.info("TimeQry", "onStart TimeQuery service.");
            FileLogger.debug("TimeQry", String.format("ip:%s,port:%d", host, port));

            // 检查参数
            if (host == null || host.equals("")) {
                FileLogger.info("TimeQry", "ip address is empty, logout.");
                threadStarted = false;
                notifyActivity(MSG_LOGOUT, null);
                return;
            }

            // Sets the update flag to 1. queryLoop sends update code 1 once whenever this global
            // has been reset to 0 elsewhere, and code 3 otherwise.
            SettingsStore.getInstance().putGlobal("timeqry_update", 1);
            // 启动后台线程运行
            queryThread = new Thread(String.format("TimeQry [%s]", twfid)) {
                @Override
                public void run() {
                    runQueryThread();
                }
            };
            // queryThread is assigned before start, so the worker's first check of currentThread
            // == queryThread succeeds.
            queryThread.start();
        }
    }

    /**
     * Example: totalConnected 60000 with a span started 15000 ms ago gives 75000. Once errorCount
     * is 2, the running span has already been added to totalConnected and connectStartTime zeroed,
     * so only the total is returned.
     */
    public long getDuration() {
        if (errorCount >= 2) {
            return totalConnected;
        }

        if (connectStartTime > 0) {
            return totalConnected + (System.currentTimeMillis() - connectStartTime);
        }
        return totalConnected;
    }
    
    
    /**
     * Allows notifyShutdown to post a logout again after an earlier one.
     */
    public void resetLogoutFlag() {
        logoutNotified = false;
    }

    /**
     * Clearing threadStarted lets the next start2 launch a fresh StartTask. The old worker exits
     * on the interrupt or because queryThread no longer matches.
     */
    public void stop() {
        threadStarted = false;
        stopped = true;
        interruptThread();
    }

    /**
     * queryThread is nulled before the interrupt, so the loops' identity checks fail even if a
     * caught InterruptedException clears the interrupt flag.
     */
    public void interruptThread() {
        Thread oldTimeQueryThread = queryThread;
        queryThread = null;

        if (oldTimeQueryThread != null) {
            oldTimeQueryThread.interrupt();
        }
        FileLogger.debug("TimeQry", "interrupt TimeQuery thread");
    }

    /**
     * <p>
     * 线程运行体
     * </p>
     */
    private void runQueryThread() {
        FileLogger.debug("TimeQry", " time query thread started.");

        // Captured once so the loop compares this thread with queryThread, which another thread
        // may clear or replace.
        Thread currentThread = Thread.currentThread();

        // 长连接的总超时时间,svpn启动后，没有收到过svpn服务器返回的消息，长连接总超时时间5分钟
        timeoutTime = System.currentTimeMillis() + 300 * 1000L;
        // Each pass reconnects after queryLoop returns. timeoutTime is set once before the loop to
        // now + 300 s and is pushed forward only by type 1 responses, so connection retries stop
        // at that deadline.
        while (!stopped && currentThread == queryThread && !currentThread.isInterrupted()) {
            if (connectServer()) {
                // Type 3 is posted when a connection is up and type 4 after it ends.
                notifyActivity(3, null);
                //发送隧道保持消息
                SettingsStore.getInstance().putGlobal("cur_state", true);
                try {
                    queryLoop();
                } catch (TimeQryException e) {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                    if (!stopped) {
                        notifyActivity(MSG_LOGOUT, null);
                    }
                    FileLogger.info("TimeQry", " time query main work return, time out or logout!", e);
                }
                notifyActivity(4, null);
                //发送断开隧道消息
                SettingsStore.getInstance().putGlobal("cur_state", false);
            } else {
                // Connect failure means the deadline passed or the thread was interrupted, so the
                // worker posts a logout and ends.
                FileLogger.debug("TimeQry", " time query connect failed, notify c/s logout.");

                if (!stopped) {
                    notifyActivity(MSG_LOGOUT, null);
                }
                break;
            }
        }

        // Only a worker that is still current clears the flag, so an old worker exiting after a
        // restart leaves the new worker's flag alone.
        if (currentThread == queryThread) {
            threadStarted = false;
        }

        FileLogger.debug("TimeQry", " time query thread stopped.");
    }

    /**
     * <p>
     * 连接服务器
     * </p>
     */
    private boolean connectServer() {
        long now = System.currentTimeMillis();

        // 没有成功，直接连接
        FileLogger.info("TimeQry", String.format(" now = %d timeout time = %d.", now, timeoutTime));
        // Closes the socket left over from a previous session before trying again.
        if (null != socket) {
            try {
                socket.close();
            } catch (Exception ignored) {

            }
            socket = null;
        }
        // Retries about every 30 s, plus connect and handshake time, while the clock is at or
        // before timeoutTime, and stops early on interrupt.
        while (now <= timeoutTime) {
            if (Thread.currentThread().isInterrupted()) {
                break;
            }

            FileLogger.info("TimeQry", String.format(" try to connect %s:%d", host, port));

            try {
                // 连接服务器
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, this.port), NetworkConstants.SOCKET_TIMEOUT);

                // Success starts a new connected span and resets errorCount for getDuration and
                // getConnectionState.
                if (handshake(socket)) {
                    connectStartTime = System.currentTimeMillis();
                    errorCount = 0;
                    return true;
                }
                // 连接失败
                if (this.stopped) {
                    break;
                }
            } catch (Exception e) {
                FileLogger.warn("TimeQry", String.format(" fail to connect [%s:%d], connect again later.", host, port), e);

                try {
                    socket.close();
                } catch (Exception e2) {
                }
            }

            // 每30秒链接一次
            try {
                // An interrupt during this sleep throws, which breaks out of the retry loop.
                Thread.sleep(30000L);
                now = System.currentTimeMillis();
                FileLogger.info("TimeQry", String.format(" now = %d timeout time = %d.", now, timeoutTime));
            } catch (Exception exception) {
                break;
            }
        }

        // On failure no open socket is kept, so queryLoop is never entered with a stale one.
        if (null != socket) {
            try {
                socket.close();
            } catch (Exception exception) {
            }
            socket = null;
        }

        FileLogger.warn("TimeQry", " connect to svpn failed!");

        return false;
    }

    /**
     * <p>
     * 发送相关的执行代码
     * </p>
     */
    private void queryLoop() throws TimeQryException {
        // Builder and response object are created once and reused for every request on this
        // connection.
        PacketBuilder locaPackage = new PacketBuilder();
        ResponsePacket rp = new ResponsePacket();

        Thread currentThread = Thread.currentThread();
        while (!stopped && !currentThread.isInterrupted() && currentThread == queryThread) {
            // 准备数据
            SettingsStore settingsStore = SettingsStore.getInstance();
            String twfid = (String) settingsStore.get("twfid.twfid");

            // Update code 3 is the normal request. Code 1 is sent once after the global flag was
            // found at 0, and the flag is set back to 1.
            int update = 3;
            Integer updateOld = (Integer) settingsStore.getGlobal("timeqry_update");
            if (null != updateOld && updateOld == 0) {
                settingsStore.putGlobal("timeqry_update", 1);
                update = 1;
            }

            // The cast keeps only the low 32 bits of the millisecond clock.
            byte[] buffer = locaPackage.buildPacket(update, (int) System.currentTimeMillis(), twfid.getBytes());

            boolean error = false;
            try {
                // 发送请求正文,服务器参数
                sendBytes(socket, buffer);
                // 接收并解析返回帧
                receivePacket(socket, rp);
                // A success following an error restarts the connected-span timer.
                if (errorCount > 0) {
                    connectStartTime = System.currentTimeMillis();
                }

                errorCount = 0;
            } catch (TimeQryException e) {
                errorCount = 2;
                if (connectStartTime > 0) {
                    totalConnected += (System.currentTimeMillis() - connectStartTime);
                }
                connectStartTime = 0;

                FileLogger.warn("TimeQry", " data package Exception, reconnect.", e);
                return;
            } catch (Exception e) {
                error = true;
                FileLogger.debug("TimeQry", "fail to send or recv", e);
                errorCount++;
                FileLogger.info("TimeQry", String.format(" connect interrupt, timer:%d.", errorCount));
                if (errorCount >= 2) {
                    if (connectStartTime > 0) {
                        totalConnected += (System.currentTimeMillis() - connectStartTime);
                    }
                    connectStartTime = 0;

                    FileLogger.warn("TimeQry", " interrupt time over max time, reconnect.");
                    // 先断开与服务器的长连接
                    return;
                }
            }

            // 处理返回帧
            try {
                // Responses are handled only after a successful exchange. handlePacket returns
                // false for a type 1 packet with a non-positive time, which ends this connection.
                if (errorCount == 0) {
                    if (!handlePacket(socket, rp)) {
                        return;
                    }

                    // Types 4 and 5 skip the wait, so the next request goes out at once.
                    if ((4 == rp.getType()) || (5 == rp.getType())) {
                        continue;
                    }
                }
            } catch (TimeQryException e) {
                FileLogger.warn("TimeQry", "Check msg head failed,reconnect.", e);
                return;
            }

            // 延时30秒或者是等待5秒后继续
            try {
                int waitRound = SLEEP_ROUNDS;
                if (error || skipWait) {
                    waitRound = 1;
                }

                // Wait is split into 5 s steps so a skipWait set by another thread takes effect
                // within one step.
                while (waitRound > 0) {
                    Thread.sleep(WAIT_STEP_TIME);

                    if (skipWait) {
                        break;
                    }

                    waitRound--;
                }
            } catch (InterruptedException e) {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
                return;
            }
        }

        // Reached only when the loop condition fails, which runQueryThread treats as a logout
        // unless already stopped.
        throw new TimeQryException("Time out exception!");
    }

    /**
     * <p>
     * 发送一个消息
     * </p>
     */
    
    private void sendBytes(Socket socket, byte[] buffer) throws IOException {
        // Flushed right away so each request goes out before the matching read starts.
        socket.getOutputStream().write(buffer);
        socket.getOutputStream().flush();
    }

    /**
     * <p>
     * 读取指定长度字节数据
     * </p>
     */
    private int readFully(Socket socket, byte[] buffer) throws TimeQryException, IOException {
        if (null == buffer) {
            throw new TimeQryException("Parameter invalid!");
        }

        // Each read blocks for at most SOCKET_TIMEOUT; a timeout raises SocketTimeoutException, an
        // IOException. End of stream is also turned into an IOException, so the buffer is either
        // filled completely or an exception is thrown.
        socket.setSoTimeout(NetworkConstants.SOCKET_TIMEOUT);
        int size = buffer.length;

        int totalRead = 0;

        while (totalRead < size) {
            int readedLen = socket.getInputStream().read(buffer, totalRead, size - totalRead);
            if (readedLen == -1) {
                // 结束
                throw new IOException("Socket is closed!");
            }

            totalRead += readedLen;
        }

        return totalRead;
    }

    /**
     * <p>
     * 接收负载，返回总的字节数。
     * </p>
     */
    private int receivePacket(Socket socket, ResponsePacket rp) throws TimeQryException, IOException {
        socket.setSoTimeout(NetworkConstants.SOCKET_TIMEOUT);
        // The 60-byte header is read fully before validation, and the payload is read into the
        // same array right after it.
        byte[] header = rp.toArray();

        int headerLen = 60;
        int readLen = 0;

        while (readLen < headerLen) {
            int readedLen = socket.getInputStream().read(header, readLen, headerLen - readLen);
            if (readedLen == -1) {
                throw new IOException("Socket is closed!");
            }

            readLen += readedLen;
        }

        if (!rp.isValid()) {
            throw new TimeQryException("Time query invalid packet!");
        }

        // 负载
        readLen = 0;
        // Payload length comes from the header's last 4 bytes at offset 56. It must fit the array
        // space after the header; for example, a 120-byte array accepts lengths 0 to 60.
        int payLoadLen = ByteUtils.readInt(header, 56, 4);
        if (payLoadLen < 0 || payLoadLen > header.length - headerLen) {
            throw new TimeQryException("Time query invalid packet!");
        }
        if (0 != payLoadLen) {
            socket.setSoTimeout(NetworkConstants.SOCKET_TIMEOUT);

            while (readLen < payLoadLen) {
                int readedLen = socket.getInputStream().read(header, headerLen + readLen, payLoadLen - readLen);
                if (readedLen == -1) {
                    throw new IOException("Socket is closed!");
                }

                readLen += readedLen;
            }
        }

        // 返回头部加负载的总长度
        return headerLen + payLoadLen;
    }

    /**
     * <p>
     * 处理接收到的返回帧。
     * </p>
     */
    private boolean handlePacket(Socket socket, ResponsePacket rp) throws TimeQryException {
        // 检查
        if (!rp.isValid()) {
            throw new TimeQryException("Check msg head failed!");
        }

        // State is updated for every valid packet before dispatch on its type.
        updateState(rp);

        int type = rp.getType();
        switch (type) {
            case 1:
                // 重置定时器
                // 不大于0表示出错
                int valid = rp.getLength();
                // The length field carries the renewal time in seconds. For example, 600 sets
                // timeoutTime to now + 600000 ms, which extends the reconnect deadline used by
                // connectServer.
                if (valid <= 0) {
                    FileLogger.warn("TimeQry", String.format(" time not right, time is %d.", valid));
                    return false;
                } else {
                    long now = System.currentTimeMillis();
                    // 内部统一用ms表示，分别转化为ms
                    timeoutTime = now + valid * 1000L;
                    FileLogger.debug("TimeQry", String.format(" update time to %d, now is %d, ack timeout is %d.",
                            timeoutTime, now, valid));
                }
                break;
            case 2:
                FileLogger.debug("TimeQry", " update time ok.");
                break;
            case 3:
                FileLogger.info("TimeQry", " recv a shutdown command.");
                // Posted at most once until resetLogoutFlag. Unlike notifyActivity, it does not
                // set stopped, so the loop continues.
                notifyShutdown();
                break;
            case 4:
                FileLogger.info("TimeQry", " update session.");
                handleSessionUpdate(rp);

                break;
            case 5:
                FileLogger.info("TimeQry", String.format(" connect server success, serv = %s:%d", host, port));
                break;
            default:
                FileLogger.warn("TimeQry", String.format(" unkown type = %d.", type));
                break;
        }
        return true;
    }

    /**
     * <p>
     * 更新状态变量
     * </p>
     */
    private void updateState(ResponsePacket rp) {
        state.seqNo = rp.getSeqNumber();
        state.ackNo = rp.getAckNumber();
        state.startTime = rp.getStartTime();
        state.lastTime = rp.getEndTime();
    }

    /**
     * <p>
     * 收到关闭命令后，只发送一次退出通知
     * </p>
     */
    private synchronized void notifyShutdown() {
        // Synchronized together with the flag so two shutdown commands cannot both post.
        if (logoutNotified) {
            return;
        }
        logoutNotified = true;

        SettingsStore.getInstance().setSetting("twfid.logout", true);

        // arg1 of 1 equals the MSG_LOGOUT type code that notifyActivity places in arg1.
        Message msg = mHandler.obtainMessage(MSG_LOGOUT);
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
    }

    /**
     * <p>
     * 通知cs退出。
     * </p>
     */
    private void notifyLogout(ResponsePacket rp) {
        int sdkVersion = Build.VERSION.SDK_INT;

        // 通知activity
        notifyActivity(MSG_LOGOUT, null);

        FileLogger.info("TimeQry", " time query notify cs to logout.");
    }

    /**
     * <p>
     * 获取到了一个新的会话ID，更新会话ID。
     * </p>
     */
    private void handleSessionUpdate(ResponsePacket rp) {
        // 回调一个更新会话消息
        String session = rp.getSession();
        // Notifies type 2 with the new session id, stores it, passes it on through HttpConnect,
        // then logs out the old id.
        FileLogger.info("TimeQry", " new session,and notify activity");
        notifyActivity(2, session);

        // 设置TWFID
        SettingsStore settingsStore = SettingsStore.getInstance();
        // The old id must be read before setSetting overwrites it, or the logout request would
        // name the new session.
        String oldTwfid = (String) SettingsStore.getInstance().get("twfid.twfid");
        settingsStore.setSetting("twfid.twfid", session);

        // 更新SVPN的twfid
        new HttpConnect().z((String) settingsStore.getGlobal("global_host"), "TWFID", session);

        logoutOldSession(oldTwfid);
    }

    private void logoutOldSession(String oldTwfid) {
        // 通知web退出旧会话
        FileLogger.touch();
        FileLogger.debug(TAG, "send logout old twfid");
        // URL is global_host + LOGOUT_PATH + old id; for host H and id ID it gives
        // H/por/timequery.csp?msg=logout&oldsessid=ID. It is sent from its own thread so the query
        // thread is not blocked.
        StringBuilder sb = new StringBuilder();
        String host = (String) SettingsStore.getInstance().getGlobal("global_host");
        sb.append(host);
        sb.append(LOGOUT_PATH);
        sb.append(oldTwfid);

        String path = sb.toString();

        UrlRequestThread closeThd = new UrlRequestThread(TimeQuery.this, path);
        closeThd.start();
    }

    /**
     * <p>
     * 握手
     * </p>
     */
    private boolean handshake(Socket socket) {
        // Sequence: a hello built from the twfid, a reply read to exactly the large template's
        // length, the small template sent back, then a type 4 request whose framed response must
        // pass handlePacket. Any exception closes the socket and returns false.
        try {
            // 发送请求
            SettingsStore settingsStore = SettingsStore.getInstance();
            String twfid = (String) settingsStore.get("twfid.twfid");

            byte[] fillHelloRandom = HandshakeTemplates.fillHelloRandom(twfid.getBytes());
            sendBytes(socket, fillHelloRandom);
            // 接收一个svpn协商数据帧
            byte[] helloRecv = HandshakeTemplates.getLargeTemplate();
            readFully(socket, helloRecv);
            // 发送给svpn客户端协商数据和应用协商数据
            byte[] appTemplate = HandshakeTemplates.getSmallTemplate();

            sendBytes(socket, appTemplate);

            // 发送连接帧请求，应用数据
            ResponsePacket rp = new ResponsePacket();
            PacketBuilder locaPackage = new PacketBuilder();

            // Update code 4 is used only here; queryLoop uses 1 or 3.
            byte[] buffer = locaPackage.buildPacket(4, (int) System.currentTimeMillis(), twfid.getBytes());
            // 发送请求正文
            sendBytes(socket, buffer);

            // 批量接收20 * 3个字节的负载
            receivePacket(socket, rp);
            if (!handlePacket(socket, rp)) {
                socket.close();
                return false;
            }

        } catch (Exception e) {
            try {
                if (!socket.isClosed()) {
                    socket.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            FileLogger.warn("TimeQry", "failed to exception." + e.getMessage(), e);
            return false;
        }
        return true;
    }

    public static final int MSG_LOGOUT = 1;
    /**
     * Set by start2; notifyActivity and notifyShutdown post to it from the worker thread.
     */
    public Handler mHandler = null;

    /**
     * <p>
     * 通知Activty更新消息
     * </p>
     */
    private void notifyActivity(int type, String param) {
        FileLogger.debug("TimeQry", String.format(" notify activity type:%d", type));

        // A logout also sets stopped and records the logout setting, which ends both loops at
        // their next check.
        if (MSG_LOGOUT == type) {
            stopped = true;

            SettingsStore.getInstance().setSetting("twfid.logout", true);
        }

        // Every notification uses what = MSG_LOGOUT, with the event type in arg1 and param as obj,
        // so the receiver tells events apart by arg1.
        Message msg = mHandler.obtainMessage(MSG_LOGOUT, type, 0, param);
        mHandler.sendMessage(msg);
    }
}
