/*
 * Converts IPv4 addresses between dotted strings and a long that holds the four octets, most
 * significant first.
 */
package app.vpn.auth.util;

/**
 * 转换IP地址
 */
public class IpUtils {
	/**
	 * 把整形ip转换成 字符串ip
	 */
	public static String toIpString(long ip) {
		return new StringBuffer("").append(String.valueOf(ip >>> 24))
				.append(".").append(String.valueOf((ip & 0xffffff) >>> 16))
				.append(".")
				.append(String.valueOf((ip & 0xffff) >>> 8))
				.append(".").append(String.valueOf(ip & 0xff)).toString();
	}

	/**
	 * 把字符串ip转换成整形ip
	 */
	public static long toIpLong(String strIp) {
		long[] ip = new long[4];
		// 先找到IP地址字符串中.的位置
		int position1 = strIp.indexOf(".");
		// When the previous search found nothing (-1), the next search starts at 0 and also fails,
		// so the ordering test below rejects the input.
		int position2 = strIp.indexOf(".", position1 + 1);
		int position3 = strIp.indexOf(".", position2 + 1);
		// 将每个.之间的字符串转换成整型
		if (position1 != 0 && position2 > position1 && position3 > position2) {
			try {
				ip[0] = Long.parseLong(strIp.substring(0, position1));
				ip[1] = Long.parseLong(strIp.substring(position1 + 1, position2));
				ip[2] = Long.parseLong(strIp.substring(position2 + 1, position3));
				ip[3] = Long.parseLong(strIp.substring(position3 + 1));

				return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
			} catch (NumberFormatException e) {
				// Any non-numeric or empty part makes the result -1, the same value returned for a
				// badly placed or missing dot.
				return -1;
			}
		}
		return -1;
	}

}
