/*
 * Expands the shared input into len bytes of key material by chaining HMAC blocks under key.
 */
package app.crypto.util;

import com.zenletra.sdk.util.HmacUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class HmacKdf {
	public static byte[] hmacExpand(HmacUtils.HmacAlgorithm algo, byte[] key, byte[] shared, int len)
			throws InvalidKeyException, NoSuchAlgorithmException {

		int size = algo.getSize();

		// count is len / size rounded up. For example, size 32 and len 40 give count 2 and remain
		// 8, so the first block is taken whole and 8 bytes of the second are used; len 0 gives an
		// empty array.
		int count = len / size;
		int remain = len % size;
		if (remain != 0)
			count++;

		byte[] result = new byte[len];

		// The first block hashes a copy of shared alone, with no previous output in front of it.
		byte[] input = new byte[shared.length];
		System.arraycopy(shared, 0, input, 0, shared.length);
		int index = 0;
		for (int i = 0; i < count; i++) {
			byte[] tmp = HmacUtils.hmac(key, input, algo.getAlgorithm());

			int max = 0;

			if (i < count - 1) {
				max = tmp.length;
			} else if (remain > 0) {
				max = remain;
			} else
				max = size;

			System.arraycopy(tmp, 0, result, index, max);
			index += max;

			// next block input: previous HMAC output followed by the shared data
			input = new byte[tmp.length + shared.length];
			System.arraycopy(tmp, 0, input, 0, tmp.length);
			System.arraycopy(shared, 0, input, tmp.length, shared.length);
		}
		return result;
	}
}
