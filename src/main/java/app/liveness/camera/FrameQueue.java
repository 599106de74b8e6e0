/*
 * Buffers YUV frames between a producer calling put and a consumer calling read, reusing a fixed
 * set of byte buffers. The sized constructor creates three buffers of width*height*3/2 bytes; they
 * move between the pool and a queue that holds at most two frames. read copies out the oldest
 * queued frame and returns its buffer to the pool. put fills a free buffer and evicts the oldest
 * queued frame when needed, so the consumer gets recent frames rather than a backlog.
 */
package app.liveness.camera;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FrameQueue extends FrameSource {

    public LinkedBlockingQueue<Frame> queue = new LinkedBlockingQueue<>(2);
    public ConcurrentLinkedQueue<Frame> pool = new ConcurrentLinkedQueue<>();

    public FrameQueue() {

    }

    /**
     * For example, 640x480 gives three buffers of 460800 bytes each.
     */
    public FrameQueue(int width, int height) {
        this.width = width;
        this.height = height;
        for (int i = 0; i < 3; i++) {
            pool.offer(new Frame(new byte[3 * width * height / 2]));
        }
    }

    /**
     * Waits up to timeout milliseconds; an interrupt is printed and treated as no frame. Only the
     * shorter of the two lengths is copied.
     */
    @Override
    public boolean read(byte[] buffer, long timeout) {
        Frame frame = null;
        try {
            frame = queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (frame != null) {
            System.arraycopy(frame.buf, 0, buffer, 0, Math.min(frame.buf.length, buffer.length));
            pool.offer(frame);
            return true;
        }

        return false;
    }

    public void put(byte[] buffer) {
        Frame frame = null;

        // Spins until a buffer is free, taking from the pool first and otherwise taking the oldest
        // queued frame, which drops that frame.
        while (true) {
            frame = pool.poll();
            frame = frame != null ? frame : queue.poll();
            if (frame != null) {
                break;
            }
        }

        System.arraycopy(buffer, 0, frame.buf, 0, Math.min(buffer.length, frame.buf.length));

        try {
            // drop the oldest queued frame until the new one fits
            while (queue.offer(frame, 1, TimeUnit.MILLISECONDS) == false) {
                Frame oldest = queue.poll();
                if (oldest != null) {
                    pool.offer(oldest);
                }
            }
        } catch (InterruptedException e) {
            // On interrupt, the buffer goes back to the pool and the thread's interrupt flag is
            // restored.
            e.printStackTrace();
            pool.offer(frame);
            Thread.currentThread().interrupt();
        }

    }

    /**
     * start discards any frames left over from a previous run.
     */
    @Override
    public void start() {
        stop();
    }

    /**
     * Returns every queued buffer to the pool without delivering the frames.
     */
    @Override
    public void stop() {
        while (true) {
            Frame frame = queue.poll();
            if (frame == null) {
                break;
            }
            pool.offer(frame);
        }
    }

    private static class Frame {
        public byte[] buf;
        public Frame(byte[] buf) {
            this.buf = buf;
        }
    }
}
