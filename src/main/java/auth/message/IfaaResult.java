/*
 * Serializes a status code and payload as a little-endian int result, then an int payload length,
 * then the payload bytes.
 */
package auth.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class IfaaResult {
    public int result;
    public byte[] buffer;
    public IfaaResult(int result, byte[] buffer) {
        this.result = result;
        // A null payload becomes empty, so toBytes then yields exactly 8 bytes.
        if (buffer == null) {
            this.buffer = new byte[0];
        } else {
            this.buffer = buffer;
        }
    }

    public byte[] toBytes() {
        ByteBuffer bb = ByteBuffer.allocate(8 + this.buffer.length);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(this.result);
        bb.putInt(this.buffer.length);
        bb.put(this.buffer);
        return bb.array();
    }
}
