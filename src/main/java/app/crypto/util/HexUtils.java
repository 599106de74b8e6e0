package app.crypto.util;

/**
 * 字符串的一些操作辅助类。
 */
public class HexUtils {

	/**
	 * 将一个整形转为一个4字节的byte数组
	 * 
	 * @param i
	 *            一个要转的整数
	 * @return 4字节的byte数组
	 */
	public static byte[] intToBytes(int i) {
		// Big-endian: 16 becomes {0x00, 0x00, 0x00, 0x10}.
		byte[] result = new byte[4];
		result[3] = (byte) (i & 0xFF);
		result[2] = (byte) ((i >> 8) & 0xFF);
		result[1] = (byte) ((i >> 16) & 0xFF);
		result[0] = (byte) ((i >> 24) & 0xFF);
		return result;
	}

	public static byte[] byteToArray(byte b) {
		byte[] buf = new byte[1];
		buf[0] = b;
		return buf;
	}

	public static String byteToHex(byte b) {
		byte[] array = byteToArray(b);
		return toHexString(array);
	}

	/**
	 * 转换一个字符为相应的的byte值
	 * 
	 * @param c
	 *            要转换的字符
	 * @return 字符对应的byte值
	 */
	public static int hexCharValue(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}

		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}

		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}

		throw new RuntimeException("Invalid hex char '" + c + "'");
	}

	/**
	 * 将16进位字符串转换为byte数组。 例如传入的"5566"将转换为byte数组{0x55,0x66}
	 * 
	 * @param s
	 *            传入的16进位字符串
	 * @return 转换后的byte数组
	 */
	public static byte[] hexStringToByteArray(String s) {
		// s must have even length, because an odd length makes charAt(i + 1) throw. Any non-hex
		// character throws from hexCharValue.
		int len = s.length();
		byte[] r = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			r[i / 2] = (byte) ((hexCharValue(s.charAt(i)) << 4) | hexCharValue(s.charAt(i + 1)));
		}
		return r;
	}

	/**
	 * 返回16进位的字符串，例如传入的整数为16，则返回"00000010"。
	 * 
	 * @param i
	 *            传入需要返回16进制的整数
	 * @return 传入的i对应的16进包的字符串
	 */
	public static String toHexString(int i) {
		return toHexString(intToBytes(i));
	}

	/**
	 *将传入的字节转换为16进制的字符串。任何不能显示的1字节值均用"."字符代替。
	 * 
	 * @param buf
	 * @param offset
	 * @param len
	 * @return 转换后的字符串
	 */
	public static String hexDumpRange(byte[] buf, int offset, int len) {
		// Each line is "0x" plus the 8-digit start offset, up to 16 " XX" pairs, then a space and
		// a text column. offset is reused as the cursor, and ofs keeps the start.
		StringBuilder sb = new StringBuilder();

		int i = 0;
		int ofs = offset;
		char[] chars = new char[16];

		sb.append("\n0x");
		sb.append(toHexString(offset));
		for (i = 0; offset < ofs + len; offset++) {
			// A full line is flushed only when the 17th byte arrives, so the last line, full or
			// partial, is finished after the loop.
			if (i == 16) {
				sb.append(" ");
				for (int j = 0; j < 16; j++) {
					if (chars[j] > ' ' && chars[j] < 126)
						sb.append(new String(chars, j, 1));
					else
						sb.append(".");
				}
				sb.append("\n0x");
				sb.append(toHexString(offset));
				i = 0;
			}

			byte b = buf[offset];
			sb.append(" ");
			sb.append(HEX_DIGITS[(b >>> 4) & 0x0F]);
			sb.append(HEX_DIGITS[b & 0x0F]);

			// Negative bytes become chars above 0xFF00, so they print as '.'.
			chars[i] = (char) b;

			i++;
		}

		if (i <= 16) {
			// Three columns per missing byte plus the separating space keep the text column
			// aligned. With 10 bytes on the line, this gives 19 spaces.
			int count = (16 - i) * 3 + 1;
			for (int j = 0; j < count; j++)
				sb.append(" ");

			for (int j = 0; j < i; j++) {
				if (chars[j] > ' ' && chars[j] < 126)
					sb.append(new String(chars, j, 1));
				else
					sb.append(".");
			}
		}
		return sb.toString();
	}

	/**
	 *将传入的字节转换为16进制的字符串。
	 * 
	 * @param buffer
	 * @param index
	 * @param length
	 * @return 转换后的字符串
	 */
	public static String toHexRange(byte[] buffer, int index, int length) {

		char hexChars[] = new char[length * 2];
		int k = 0;
		for (int i = index; i < index + length; i++) {
			byte b = buffer[i];
			// The mask drops sign-extension bits, so byte -1 gives "FF".
			hexChars[k++] = HEX_DIGITS[(b >>> 4) & 0x0F];
			hexChars[k++] = HEX_DIGITS[b & 0x0F];
		}
		return new String(hexChars);
	}

	/**
	 * 将传入的字节转换为16进制的字符串。
	 * 
	 * @param bytes
	 *            传入需要转换的字节
	 * @return 转换后的16进制字符串
	 */

	public static String toHexString(byte bytes[]) {
		return toHexRange(bytes, 0, bytes.length);
	}

	public static String hexDump(byte[] bytes) {
		return hexDumpRange(bytes, 0, bytes.length);
	}

	public static final char HEX_DIGITS[] = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
			'C', 'D', 'E', 'F' };

}
