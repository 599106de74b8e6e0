/*
 * Runs on the service's read thread. Each pass replaces the client, connects, wakes a waiting
 * writer, announces online, and then reads packs until four timeouts in a row or an error. Packs
 * other than heartbeats go to the listeners. After a failure it waits 5 seconds before
 * reconnecting, and it announces offline once per lost connection, until the service stops.
 */
package app.tcp;

import com.dorvotra.powerapp.net.TcpPack;

import app.ui.Logger2;

public class TcpReadLoop implements Runnable {
    public final TcpService service;

    public TcpReadLoop(TcpService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // 抽出一个单独线程来读取服务端发送的数据
        // 当服务端断开时，不停地重连服务器
        while (!TcpService.isStopped(service)) {
            try {

                // The writer waits on connectLock only while the client is null; the notify after
                // connect wakes it. The previous client's socket is closed before it is replaced.
                if (TcpService.getClient(service) != null) {
                    TcpService.getClient(service).disconnect();
                }
                TcpService.setClient(service, null);
                // Each connection gets a new TcpClient with a 15-second read timeout, since a
                // disconnected client keeps closed set.
                TcpService.setClient(service, new TcpClient(service.getHost(), service.getPort(), 15 * 1000));
                TcpService.getClient(service).connect();

                // 连接成功后，通知写线程开始发送数据
                synchronized (TcpService.getConnectLock(service)) {
                    // Wakes the writer if it is waiting for a client; if no writer is waiting, the
                    // notify has no effect.
                    TcpService.getConnectLock(service).notify();
                }

                // 通知系统，已连接
                service.dispatchEvent(service.ONLINE_EVENT, "");
                // The flag is set after the event is sent, so listeners handling ONLINE still see
                // the previous value.
                TcpService.setOnline(service, true);


                // 下面的循环第一次执行读操作时，如果服务端断开了，就会抛出异常
                // 如果服务端未断开，将进入循环，不断接收服务端的数据
                readLoop:
                for (;;) {
                    // 在规定的超时时间内，如果读不到数据，重试3次。之后还是读不到数据，则认为当前网络已掉线
                    int timeoutCount = 0;
                    for (;;) {
                        // readPack returns a pack, returns null after a read timeout, or throws
                        // when the connection fails.
                        TcpPack pack = TcpService.getClient(service).readPack();
                        if (pack != null) {
                            // 心跳包不分发给监听者
                            if (!"heart".equals(pack.getAction())) {
                                service.dispatchPack(pack);
                            }
                            break;
                        }
                        // Four nulls in a row end the connection. With the 15-second timeout, that
                        // is about a minute of silence, during which four heartbeats are queued.
                        // Any received pack restarts the count.
                        if (++timeoutCount > 3) {
                            TcpService.getLogger(service).debug("客户端在指定的次数内无法收到服务器应答，客户端掉线");
                            // Leaving readLoop falls through to the offline check below and then
                            // to a reconnect.
                            break readLoop;
                        }
                    }

                }
            } catch (RuntimeException e) {
                // A stop during connect or read ends the thread without the pause.
                if (TcpService.isStopped(service)) {
                    return;
                }
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e1) {
                    Logger2.logException(e1);
                }

            }

            // 已掉线
            if (TcpService.isOnline(service)) {
                TcpService.setOnline(service, false);
                service.dispatchEvent(service.OFFLINE_EVENT, "");
            }
        }
    }
}
