/*
 * Decodes a little-endian client descriptor: a version, a length-prefixed signature, a
 * length-prefixed package name and a command. It records in offset where the data after them
 * begins.
 */
package auth.message;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ClientInfo {
    public byte[] signature = null;
    public int version = 0;
    public String packageName = null;
    public int command = -1;
    public int offset = 0;
    public ClientInfo(byte[] additional) {
        ByteBuffer bb = ByteBuffer.wrap(additional);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        version = bb.getInt();
        signature = readLengthPrefixed(bb);

        byte[] buf = readLengthPrefixed(bb);
        // The bytes are decoded with the platform default charset.
        packageName = new String(buf);
        // With a 3-byte signature and a 5-byte name, the reader stands at 4+4+3+4+5+4 = 24 after
        // the command, so offset becomes 28.
        command = bb.getInt();
        // skips one more int past the command
        offset = bb.position() + 4;
    }

    private static byte[] readLengthPrefixed(ByteBuffer bb) {
        int length = bb.getInt();
        // A negative or oversized length throws BufferUnderflowException before any allocation,
        // just as any getInt does on a buffer that is too short.
        if (length < 0 || length > bb.remaining()) {
            throw new BufferUnderflowException();
        }
        byte[] buf = new byte[length];
        bb.get(buf);
        return buf;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getCommand() {
        return command;
    }

    public String getPackageName() {
        return packageName;
    }

    public byte[] getSignature() {
        return signature;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setCommand(int command) {
        this.command = command;
    }
}
