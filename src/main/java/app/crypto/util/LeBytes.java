/*
 * Handles little-endian int and short encoding at array offsets, plain byte copying, and
 * conversion to and from upper-case hex. ByteCursor uses its readers and writers, and none of them
 * check bounds.
 */
package app.crypto.util;

import java.math.BigInteger;

/**
 * LE字节的辅助操作。
 * LE序是Little Endian字节序，小端字节序。
 */
public class LeBytes {

	/**
	 * 将传入的Hex串转换为字节
	 */
	public static byte[] hexToBytes(String hex) {
		// Odd-length input gets a leading 0 so every byte has two digits: "abc" becomes "0ABC" and
		// then {0x0A, 0xBC}.
		if ((hex.length() & 1) != 0)
			hex = "0" + hex;

		hex = hex.toUpperCase();
		int len = hex.length() / 2;
		char[] hexChars = hex.toCharArray();
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			bytes[i] = (byte) ((hexValue(hexChars[i * 2]) << 4) | hexValue(hexChars[i * 2 + 1]));
		}

		return bytes;
	}

	public static byte hexValue(char c) {
		String digits = "0123456789ABCDEF";
		// Upper-casing in hexToBytes lets lower-case digits match; any other character yields -1
		// from indexOf.
		return (byte) digits.indexOf(c);
	}

	/**
	 * 将传入的字节转换为Hex串
	 */
	public static String toHexString(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			hexChars[i * 2] = HEX_CHARS[b >>> 4];
			hexChars[i * 2 + 1] = HEX_CHARS[b & 15];
		}
		return new String(hexChars);
	}

	/**
	 * 将传入字节中指定范围的字节转换为BigInteger对象。
	 */
	public static BigInteger toBigIntegerAt(byte[] bytes, int offset, int len) {
		byte[] leBytes = new byte[len];
		LeBytes.copyRange(bytes, offset, len, leBytes, 0);
		// Bytes are copied in order, not reversed, and BigInteger(byte[]) reads them as big-endian
		// two's complement: {0x01, 0x00} gives 256 and {0xFF} gives -1.
		return new BigInteger(leBytes);
	}

	public static BigInteger toBigInteger(byte[] bytes) {
		return new BigInteger(bytes);
	}

	public static byte[] toBytes(int i) {
		byte[] result = new byte[4];

		LeBytes.writeInt(i, result, 0);

		return result;
	}

	/**
	 * Copies from the start of src; copyRange also takes a source offset.
	 */
	public static void copyBytes(byte[] src, int len, byte[] dst, int offset) {
		for (int i = 0; i < len; i++)
			dst[offset + i] = src[i];
	}

	public static int readIntAt(byte[] buffer, int index) {
		// The least significant byte sits at index, so {0x78, 0x56, 0x34, 0x12} reads as
		// 0x12345678. The masks keep each byte unsigned, so + never carries between bytes.
		return ((buffer[index + 3] & 0xFF) << 24) + ((buffer[index + 2] & 0xFF) << 16) + ((buffer[index + 1] & 0xFF) << 8)
				+ (buffer[index + 0] & 0xFF);
	}

	public static int readShortAt(byte[] data, int offset) {
		// The result is unsigned, 0 to 65535.
		return (int) ((data[offset + 1] & 0xFF) << 8) + (data[offset + 0] & 0xFF);
	}

	public static void writeInt(int v, byte[] buffer, int offset) {
		buffer[offset + 0] = (byte) (v & 0xFF);
		buffer[offset + 1] = (byte) ((v >> 8) & 0xFF);
		buffer[offset + 2] = (byte) ((v >> 16) & 0xFF);
		buffer[offset + 3] = (byte) ((v >> 24) & 0xFF);
	}

	/**
	 * Only the low 16 bits of v are stored.
	 */
	public static void writeShort(int v, byte[] buffer, int offset) {
		buffer[offset + 0] = (byte) (v & 0xFF);
		buffer[offset + 1] = (byte) ((v >> 8) & 0xFF);
	}

	public static int readInt(byte[] buffer) {
		return readIntAt(buffer, 0);
	}

	public static int readShort(byte[] data) {
		return readShortAt(data, 0);
	}

	public static void copyRange(byte[] src, int srcOffset, int len, byte[] dest, int destOffset) {
		for (int i = 0; i < len; i++)
			dest[destOffset + i] = src[srcOffset + i];
	}

	public static final String HEX_DIGITS = "0123456789ABCDEF";

	public static final char[] HEX_CHARS = HEX_DIGITS.toCharArray();
}
