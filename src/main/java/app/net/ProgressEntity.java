/*
 * Wraps an HTTP entity so that writing its body reports percentage progress to a listener and
 * stops the write when the listener reports cancellation. writeTo hands the wrapped entity a
 * ProgressOutputStream, which forwards each write and then calls addWritten with the byte count.
 * addWritten adds to the running total and computes the percentage. The listener and the total
 * length must both be set before the entity is written.
 */
package app.net;

import com.dorvotra.powerapp.service.utils.NetClient;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * 进度监听实体类
 */
public class ProgressEntity extends HttpEntityWrapper {

    public NetClient.ProgressListener listener;
    public long totalLength;//文件总长度
    public long writtenLength = 0;//已经写了多少




    public ProgressEntity(HttpEntity wrappedEntity) {
        super(wrappedEntity);
    }

    public void addWritten(int length) throws IOException {
        writtenLength+=length;
        // Percent is computed in long arithmetic before narrowing: 512 written of 2048 gives
        // 512*100/2048 = 25. totalLength must be nonzero, or the division throws
        // ArithmeticException.
        listener.onProgress((int) (writtenLength*100/totalLength));
        // A cancel set on the listener stops the upload at the next write.
        if (listener.isCancelled()) throw new IOException("cancelled");
    }

    public NetClient.ProgressListener getListener() {
        return listener;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setListener(NetClient.ProgressListener listener) {
        this.listener = listener;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A stream that is already counting is reused rather than wrapped again, so each byte is
        // counted once.
        if (!(out instanceof ProgressOutputStream)){
            out = new ProgressOutputStream(out, this);
        }
        wrappedEntity.writeTo(out);
    }

    public static class ProgressOutputStream extends FilterOutputStream {

        public long writtenCount;
        public ProgressEntity entity;

        public ProgressOutputStream(OutputStream out, ProgressEntity entity) {
            super(out);
            this.entity = entity;
            writtenCount = 0L;
        }


        @Override
        public void write(int b) throws IOException {
            out.write(b);
            writtenCount++;
            entity.addWritten(1);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Overriding the bulk write forwards the whole range in one call instead of
            // FilterOutputStream's per-byte default, and reports all of the length at once.
            out.write(buffer, offset, length);
            writtenCount += length;
            entity.addWritten(length);

        }
    }
}
