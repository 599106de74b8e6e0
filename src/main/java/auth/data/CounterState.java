/*
 * Holds a version, an authentication counter and a timestamp, and converts them to and from a
 * fixed 16-byte little-endian record in the order version, counter, timestamp. decode fills the
 * fields from such a record and getEncoded writes them back in the same order, so an encoded value
 * decodes to equal fields.
 */
package auth.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * authenticate 计数和时间戳
 */
public class CounterState {
    /**
     * 认证计数
     */
    public int counter = 0;

    /**
     * 时间戳
     */
    public long timestamp = 0L;

    /**
     * 版本号
     */
    public int version = DEFAULT_VERSION;

    public static final int DEFAULT_VERSION = 1;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void incrementCounter() {
        // Plain int increment: past Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
        this.counter++;
    }

    public int getCounter() {
        return this.counter;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }


    /**
     * 从 byte decode成CounterState
     * 规定: version (4 byte) + counter(4 byte) + timestamp(8 byte) , total 16 byte
     * 注意 byte顺序, 依然用LITTLE_ENDIAN
     *
     * @param data 编码后的数据
     * @return 是否解码成功
     */
    public boolean decode(byte data[]) {
        if (data == null || data.length < 1) {
            return false;
        }

        try {
            // 构造Bytebuffer，把data数据包进去
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // Fields are assigned as they are read, so input shorter than 16 bytes throws midway,
            // returns false and leaves the earlier fields overwritten; e.g. 4 bytes set version
            // only. Bytes past the first 16 are ignored.
            this.version = byteBuffer.getInt();
            this.counter = byteBuffer.getInt();
            this.timestamp = byteBuffer.getLong();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     *  encode 成 bytes ==  version + counter + timestamp
     */
    public byte[] getEncoded() {

        ByteBuffer byteBuffer = ByteBuffer.allocate(4 + 4 + 8);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        byteBuffer.putInt(this.version);
        byteBuffer.putInt(this.counter);
        byteBuffer.putLong(this.timestamp);

        return byteBuffer.array();
    }
}
