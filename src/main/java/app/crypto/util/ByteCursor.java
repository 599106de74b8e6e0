/*
 * Wraps a byte array with a moving offset for sequential little-endian reads and writes through
 * LeBytes. Each read or write advances the offset by the bytes it used, and reset() rewinds it to
 * 0. Bounds are not checked, so running past the array throws ArrayIndexOutOfBoundsException.
 */
package app.crypto.util;

public class ByteCursor {

	public byte[] data;
	public int offset = 0;

	public static ByteCursor wrap(byte[] data) {
		return new ByteCursor(data);
	}

	public ByteCursor(byte[] data) {
		super();
		this.data = data;
	}

	public void writeShort(int s) {
		LeBytes.writeShort(s, this.data, offset);
		offset += 2;
	}

	public boolean end() {
		return data == null || offset >= data.length;
	}

	public byte[] getData() {
		return data;
	}

	public int getOffset() {
		return offset;
	}

	public byte readByte() {
		return data[offset++];
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Copies the first len bytes of bytes, not a range at some offset into it.
	 */
	public void writeBytes(byte[] bytes, int len) {
		int i = 0;
		while (i < len) {
			this.data[this.offset++] = bytes[i];
			i++;
		}
	}

	public int readInt() {
		int i = LeBytes.readIntAt(data, offset);
		offset += 4;
		return i;
	}

	public void write(int i) {
		LeBytes.writeInt(i, this.data, offset);
		offset += 4;
	}

	public int readShort() {
		int i = LeBytes.readShortAt(data, offset);
		offset += 2;
		return i;
	}

	public void reset() {
		this.offset = 0;
	}
}
