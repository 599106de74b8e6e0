/*
 * Converts between integers and raw bytes in big-endian and little-endian order. The bytesTo*
 * decoders read fixed indexes, so each read* helper copies a slice at an offset and then decodes
 * it. The int and short readers need slices of at least 4 or 2 bytes, while the long readers pad
 * into 8 bytes. Decoders lift each byte into 0 to 255 and let the arithmetic wrap, which yields
 * the signed value.
 */
package app.vpn.protocol;

public final class ByteUtils
{
	//大端(网络字节序)
	public static byte[] intToBytesBE(int value)
	{
		byte[] src = new byte[4];
		// Each shift-and-mask picks out one byte, so 0x01020304 gives 01 02 03 04.
		src[3] = (byte)(value & 0xFF);
		src[2] = (byte)(value >> 8 & 0xFF);
		src[1] = (byte)(value >> 16 & 0xFF);
		src[0] = (byte)(value >> 24 & 0xFF);
		return src;
	}
	
	public static byte[] intToBytesLE(int value)
	{
		byte[] src = new byte[4];
		// Same bytes in reverse order, so 0x01020304 gives 04 03 02 01.
		src[0] = (byte)(value & 0xFF);
		src[1] = (byte)(value >> 8 & 0xFF);
		src[2] = (byte)(value >> 16 & 0xFF);
		src[3] = (byte)(value >> 24 & 0xFF);
		return src;
	}
	
	public static byte[] shortToBytesBE(short value)
	{
		byte[] src = new byte[2];
		src[1] = (byte)(value & 0xFF);
		src[0] = (byte)(value >> 8 & 0xFF);
		return src;
	}
	
	public static byte[] shortToBytesLE(short value)
	{
		byte[] src = new byte[2];
		src[0] = (byte)(value & 0xFF);
		src[1] = (byte)(value >> 8 & 0xFF);
		return src;
	}
	
	/**
	* @Description: 将4字节的byte数组(大端)转换成int 
	* @param byteNum byte数组 
	* @return int 
	*/
	public static int bytesToIntBE(byte[] byteNum) {
		int ret = 0;
		for (int i = 0; i < 3; i++) {
			// Negative bytes are lifted into 0..255 before each multiply by 256. The sum may
			// overflow and wrap, so FF FF FF FF yields -1, and 00 00 01 02 yields 258.
			ret += (byteNum[i] >= 0 ? byteNum[i] : (256 + (int) byteNum[i]));
			ret *= 256;
		}
		ret += (byteNum[3] >= 0 ? byteNum[3]
		: (256 + (int) byteNum[3]));
		return ret;
	}
	
	/**
	* @Description: 将8字节的byte数组(大端)转换成long 
	* @param bytes byte数组 
	* @return long 
	*/
	public static long bytesToLongBE(byte[] bytes) {
		long ret = 0;
		for (int i = 0; i < 7; i++) {
			ret += (bytes[i] >= 0 ? bytes[i] : (256 + (long) bytes[i]));
			ret *= 256;
		}
		ret += (bytes[7] >= 0 ? bytes[7]
		: (256 + (long) bytes[7]));
		return ret;
	}
	
	/**
	* @Description: 将byte数组(大端)转换成short 
	* @param byteNum byte数组 
	* @return short 
	*/
	public static short bytesToShortBE(byte[] byteNum) {
		int ret = 0;
		ret += (byteNum[0] >= 0 ? byteNum[0] : (256 + (int) byteNum[0]));
		ret *= 256;
		ret += (byteNum[1] >= 0 ? byteNum[1] : (256 + (int) byteNum[1]));
		// The cast keeps the low 16 bits, so FF FE gives 65534, which becomes -2.
		return (short) ret;
	}
	
	public static int bytesToIntLE(byte[] byteNum) {
		int ret = 0;
		// Walks from index 3 down so that byte 0 ends up lowest; 02 01 00 00 gives 258.
		for (int i = 3; i > 0; i--) {
			ret += (byteNum[i] >= 0 ? byteNum[i] : (256 + (int) byteNum[i]));
			ret *= 256;
		}
		ret += (byteNum[0] >= 0 ? byteNum[0] : (256 + (int) byteNum[0]));
		return ret;
	}
	
	/**
	* @Description: 将8字节的byte数组(小端)转换成long 
	* @param bytes byte数组 
	* @return long 
	*/
	public static long bytesToLongLE(byte[] bytes) {
		long ret = 0;
		for (int i = 7; i > 0; i--) {
			ret += (bytes[i] >= 0 ? bytes[i] : (256 + (long) bytes[i]));
			ret *= 256;
		}
		ret += (bytes[0] >= 0 ? bytes[0] : (256 + (long) bytes[0]));
		return ret;
	}
	
	/**
	* @Description: 将byte数组(小端)转换成short 
	* @param byteNum byte数组 
	* @return short 
	*/
	public static short bytesToShortLE(byte[] byteNum) {
		int ret = 0;
		ret += (byteNum[1] >= 0 ? byteNum[1] : (256 + (int) byteNum[1]));
		ret *= 256;
		ret += (byteNum[0] >= 0 ? byteNum[0] : (256 + (int) byteNum[0]));
		return (short) ret;
	}
	
	public static void printHex(byte[] buf)
	{
		for (int i = 0; i < buf.length; i++)
		{
			// The mask stops sign-extended hex. There is no zero padding and no trailing newline,
			// so 0x0A prints as "a ".
			int low = buf[i] & 0xFF;
			System.out.print(Integer.toHexString(low) + " ");
		}
	}
	
	public static int readInt(byte[] buf, int offset, int len)
	{
		// Only the first 4 copied bytes are decoded. A len below 4 makes bytesToIntBE throw
		// ArrayIndexOutOfBoundsException.
		byte[] value = new byte[len];
		System.arraycopy(buf, offset, value, 0, len);
		return ByteUtils.bytesToIntBE(value);
	}
	
	public static long readLong(byte[] buf, int offset, int len)
	{
		// The copy always has 8 bytes, so a shorter len fills the low end and leaves the high
		// bytes zero. With len 4, bytes 00 00 00 01 read as 1. A len above 8 throws.
		byte[] value = new byte[8];
		System.arraycopy(buf, offset, value, 8 - len, len);
		return ByteUtils.bytesToLongBE(value);
	}
	
	public static int readIntLE(byte[] buf, int offset, int len)
	{
		byte[] value = new byte[len];
		System.arraycopy(buf, offset, value, 0, len);
		return ByteUtils.bytesToIntLE(value);
	}
	
	public static long readLongLE(byte[] buf, int offset, int len)
	{
		byte[] value = new byte[8];
		// Little-endian stores the low byte first, so copying to index 0 leaves zero high bytes at
		// the end; len 2 with 01 00 reads 1.
		System.arraycopy(buf, offset, value, 0, len);
		return ByteUtils.bytesToLongLE(value);
	}
	
	public static short readShort(byte[] buf, int offset, int len)
	{
		byte[] value = new byte[len];
		System.arraycopy(buf, offset, value, 0, len);
		return ByteUtils.bytesToShortBE(value);
	}
	
	public static short readShortLE(byte[] buf, int offset, int len)
	{
		byte[] value = new byte[len];
		System.arraycopy(buf, offset, value, 0, len);
		return ByteUtils.bytesToShortLE(value);
	}
}
