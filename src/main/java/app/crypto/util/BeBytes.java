/*
 * Converts ints and longs to and from big-endian bytes, writes ints little-endian, and turns hex
 * text into bytes while keeping its leading zeros. The allocating helpers make a fresh array and
 * call the offset writers, which check no bounds, so callers must leave 4 or 8 bytes after the
 * offset.
 */
package app.crypto.util;

import java.math.BigInteger;

public class BeBytes {

	public static byte[] intToBytes(int i) {
		byte[] result = new byte[4];
		writeIntBe(i, result, 0);
		return result;
	}

	public static byte[] longToBytes(long i) {
		byte[] result = new byte[8];
		writeLong(i, result, 0);
		return result;
	}

	public static void writeLong(long i, byte[] buffer, int offset) {
		writeIntBe((int) (i >>> 32), buffer, offset);
		writeIntBe((int) (i & 0xFFFFFFFF), buffer, offset + 4);
	}

	public static void writeIntBe(int v, byte[] buffer, int offset) {
		buffer[offset] = (byte) (v >>> 24);
		buffer[offset + 1] = (byte) (v >>> 16);
		buffer[offset + 2] = (byte) (v >>> 8);
		buffer[offset + 3] = (byte) v;
	}

	public static byte[] intToBytesLe(int i) {
		byte[] result = new byte[4];
		writeIntLe(i, result, 0);
		return result;
	}

	public static void writeIntLe(int v, byte[] buffer, int offset) {
		buffer[offset] = (byte) v;
		buffer[offset + 1] = (byte) (v >>> 8);
		buffer[offset + 2] = (byte) (v >>> 16);
		buffer[offset + 3] = (byte) (v >>> 24);
	}

	public static byte[] hexToUnsignedBytes(String macHex) {
		// Prefixing "10" makes the value start with a nonzero byte, so toByteArray keeps the
		// leading zero bytes, and the 0x10 byte is then dropped. For even-length input such as
		// "00ab", 0x1000AB gives {0x10,0x00,0xAB}, returned as {0x00,0xAB}.
		BigInteger bint = new BigInteger("10" + macHex, 16);
		byte[] mac = bint.toByteArray();
		byte[] encoded = new byte[mac.length - 1];
		System.arraycopy(mac, 1, encoded, 0, encoded.length);
		return encoded;

	}

	public static int readIntBe(byte[] buffer, int offset) {
		return (buffer[offset] << 24) | ((buffer[offset + 1] & 0xFF) << 16) | ((buffer[offset + 2] & 0xFF) << 8)
				| (buffer[offset + 3] & 0xFF);
	}

	public static long readLongBe(byte[] buffer, int offset) {
		int high = readIntBe(buffer, offset);
		int low = readIntBe(buffer, offset + 4);
		// Both words are masked to unsigned before they are combined, so a negative low word
		// cannot sign-extend over the high bits.
		return (high & 0xFFFFFFFFl) << 32 | (low & 0xFFFFFFFFL);
	}
}
