/*
 * Builds a 48-byte device identifier from brand, whitespace-free model and Android ID by hashing
 * them with SHA-384 under a fixed 4-byte marker, and checks arrays for that marker.
 */
package app.crypto.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.log.Logger2;

import com.zenletra.sdk.util.HashUtils;

import java.security.NoSuchAlgorithmException;

public class DeviceIdUtils {
	public static int PREFIX_LENGTH = 4;
	public static int HASH_LENGTH = 48;
	public static byte[] PREFIX = { -123, 121, 97, -16 };

	/**
	 * 应用层获取ANDROID_ID方法
	 */
	public static String getAndroidId(Context context) {

		String ANDROID_ID = null;
		try {
			ANDROID_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ANDROID_ID;
	}

	public static byte[] getDeviceId(Context context) {
		String deviceModel = getModel();

		// A null Android ID is concatenated as the text "null", and getBytes uses the platform
		// default charset.
		String ids = getBrand() + deviceModel + getAndroidId(context);
		byte[] didBytes = ids.getBytes();

		return prefixedHash(didBytes);
	}

	public static byte[] prefixedHash(byte[] didBytes) {
		try {
			byte[] hashed = HashUtils.digest(HashUtils.HashAlgorithm.SHA384.getAlgorithm(), didBytes);
			// The result holds PREFIX in bytes 0-3 and the first 44 digest bytes after it; it is
			// null if the algorithm is unavailable.
			byte[] result = new byte[HASH_LENGTH];
			System.arraycopy(PREFIX, 0, result, 0, PREFIX_LENGTH);
			System.arraycopy(hashed, 0, result, PREFIX_LENGTH, HASH_LENGTH - PREFIX_LENGTH);
			return result;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Logger2.error(e.getMessage());
		}

		return null;
	}

	public static boolean hasPrefix(byte[] devId) {

		int i = 0;
		// Null arrays and arrays of 4 bytes or fewer fail, since the length must exceed the prefix
		// length.
		if (devId != null && devId.length > PREFIX.length) {
			while (i < PREFIX.length && PREFIX[i] == devId[i])
				i++;

		}
		if (i != PREFIX.length)
			return false;
		return true;

	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getDeviceModel() {
		String model = getModel();
		if (StringUtils.isNotEmpty(model)) {

			model = model.replace(" ", "_");

		}
		return model;
	}

	public static String getModel() {

		String model = Build.MODEL;
		// Removes every whitespace character, not only outer spaces; a null model becomes an empty
		// string.
		model = model != null ? model.trim().replaceAll("\\s*", "") : "";

		return model;

	}
}
