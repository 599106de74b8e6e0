/*
 * Reads and writes whole files as byte arrays by path. I/O errors are printed and swallowed, so
 * callers see null or false instead of exceptions.
 */
package app.crypto.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	public static byte[] readFile(String path) {
		if (!exists(path))
			return null;
		byte[] data = null;
		try {
			FileInputStream is = new FileInputStream(path);
			// The buffer is sized by available() and filled by a single read() call; a missing
			// file or any exception gives null.
			data = new byte[is.available()];
			is.read(data);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}

		return data;
	}

	public static boolean writeFile(String filePath, byte[] data) {
		boolean isSuccess = false;
		File file = new File(filePath);

		// If the parent folder is not exists, then create them.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		// Parent directories are created first even when data is null or empty; in that case
		// nothing is written and false is returned.
		if (data != null && data.length > 0) {

			FileOutputStream out = null;
			// filename is not exists, then create the file directly.
			try {
				out = new FileOutputStream(file);
				out.write(data);
				out.close();
				isSuccess = true;
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
				}

				catch (IOException e) {

					e.printStackTrace();
				}

			}
		}
		return isSuccess;
	}

	public static boolean exists(String filePath) {
		return new File(filePath).exists();
	}

	public static boolean delete(String filePath) {
		File file = new File(filePath);
		// A path that does not exist counts as deleted and returns true.
		if (file.exists())
			return file.delete();
		return true;

	}
}
