/*
 * Runs on the service's write thread, taking packs from the front of the send queue and writing
 * them through the current client. While no client exists it waits on connectLock for up to 50
 * seconds. With an empty queue it waits on sendLock until enqueuePack notifies. A failed write
 * puts the pack back at the head, which keeps the order, and retries after 5 seconds until the
 * service stops.
 */
package app.tcp;

import com.dorvotra.powerapp.net.TcpPack;

public class TcpWriteLoop implements Runnable {
    public final TcpService service;

    public TcpWriteLoop(TcpService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // 发送TCP包的线程
        while (!TcpService.isStopped(service)) {
            // 如果当前客户端未与服务器建立连接，则等待，直到与服务器建立连接或等待超时后，再继续执行底下代码
            if (TcpService.getClient(service) == null) {
                try {

                    // 设置最多等待50秒
                    synchronized (TcpService.getConnectLock(service)) {
                        // The timed wait lets the loop recheck stop and the client without a
                        // notify. If there is still no client after waking, the write below fails
                        // and the pack is requeued.
                        TcpService.getConnectLock(service).wait(50 * 1000);
                    }
                } catch (InterruptedException e) {

                    // An interrupt from shutdown loops back to the stop check.
                    continue;
                }
            }

            TcpPack pack = null;
            synchronized (TcpService.getSendQueue(service)) {
                if (TcpService.getSendQueue(service).size() > 0) {
                    pack = (TcpPack) TcpService.getSendQueue(service).remove(0);
                }
            }

            if (pack == null) {
                try {

                    synchronized (TcpService.getSendLock(service)) {
                        // Rechecked while holding sendLock, which enqueuePack also takes before
                        // notifying, so a pack queued since the removal above either skips this
                        // wait or ends it.
                        if (TcpService.getSendQueue(service).size() == 0) {
                            TcpService.getSendLock(service).wait();
                        }
                    }
                } catch (InterruptedException e) {
                    // 被中断时回到循环开头，检查服务是否已停止
                }
                continue;
            }

            TcpService.getLogger(service).debug("write tcp pack:" + pack.toString());
            TcpClient client = TcpService.getClient(service);
            if (client == null || !client.writePack(pack)) {
                // 发送失败
                // 重新把pack放回到发送队列队列头

                synchronized (TcpService.getSendQueue(service)) {
                    // Index 0 makes the failed pack go out before any newer ones.
                    TcpService.getSendQueue(service).add(0, pack);
                }
                // Returning here leaves the pack queued instead of retrying it after shutdown.
                if (TcpService.isStopped(service)) {
                    return;
                }
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException e) {

                }
            }

        }
    }
}
