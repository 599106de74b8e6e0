/*
 * Holds one trusted-application answer as a status code and payload bytes, with accessors and a
 * status formatter for logs.
 */
package app.auth.ta.result;

/**
 * The trusted application's answer: status 0 is success, data follows the 8-byte head.
 */
public class TaResponse {
    public int status;
    public byte[] data;

    public TaResponse() {
    }

    public TaResponse(int status, byte[] data) {
        this.status = status;
        this.data = data;
    }

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }

    /**
     * True for a null payload as well as a zero-length one.
     */
    public boolean isEmpty() {
        return data == null || data.length == 0;
    }

    /**
     * Status 0 gives "OK"; other values give unpadded lowercase hex, so 255 gives "0xff" and -1
     * gives "0xffffffff".
     */
    public static String describeStatus(int status) {
        return status == 0 ? "OK" : "0x" + Integer.toHexString(status);
    }
}
