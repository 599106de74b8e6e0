/*
 * Writes log messages both to the Android system log and to a buffered, size-rotated file in the
 * app's private files directory, and can bundle those files with a logcat dump and device details
 * into a zip archive. init must run first: it stores the Context, creates the buffer and date
 * format, and opens the file; until then write2 drops file output because logStream is null. Each
 * level method filters by logLevel, tags the message with the thread id and caller location, then
 * hands it to write2, which buffers lines and calls flush every MAX_BUFFERED_LINES lines. The
 * shared static state is guarded by the FileLogger class lock in closeLogFile, packLogs, write2
 * and flush.
 */
package vpn.log;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileLogger {
	public static final String TAG = "a";
	public static final int DEBUG = 1;
	public static final int INFO = 2;
	public static final int WARN = 3;
	public static final int ERROR = 4;
	public static final String LOG_FILE_NAME = "AndroidClient.log";
	public static final String OLD_LOG_FILE_NAME = "AndroidClient.old.log";
	/**
	 * This is 131072 bytes; flush and closeLogFile rotate the file once logFileSize reaches it.
	 */
	public static final long MAX_FILE_SIZE = 128 * 1024;
	public static final int MAX_BUFFERED_LINES = 20;
	public static final boolean LOG_TO_FILE = true;
	public static final boolean LOG_TO_LOGCAT = true;
	/**
	 * A message is kept only when its level is at least logLevel, so with the default INFO (2)
	 * every debug (1) call returns immediately.
	 */
	public static int logLevel = INFO;
	public static Context mContext;
	public static SimpleDateFormat dateFormat;
	public static FileOutputStream logStream;
	/**
	 * Starts as the on-disk size of the current log file and grows by buffer.length() on each
	 * write, which counts characters rather than encoded bytes.
	 */
	public static long logFileSize;
	public static int bufferedLineCount;
	public static StringBuilder buffer;
	public static final CharSequence ERROR_LABEL = "ERROR";
	public static final CharSequence WARN_LABEL = " WARN";
	public static final CharSequence INFO_LABEL = " INFO";
	public static final CharSequence DEBUG_LABEL = "DEBUG";

	public static void openLogFile(String filename)
			throws FileNotFoundException {
		// The size is always read from LOG_FILE_NAME whatever filename is passed, and every call
		// in this class passes that name. After a rotation has renamed the file away, length()
		// returns 0, so counting restarts.
		logFileSize = mContext.getFileStreamPath(LOG_FILE_NAME).length();
		// Append mode keeps earlier content, so a restarted logger continues the same file.
		logStream = mContext.openFileOutput(filename, Context.MODE_APPEND);
	}

	public static synchronized void closeLogFile() {
		if (logStream == null) {
			Log.w(TAG, "Trying to close file pointer null, not initialized?!");
			return;
		}
		try {
			// Pending lines are written before closing so nothing buffered is lost.
			if (buffer.length() > 0) {
				logStream.write(buffer.toString().getBytes());
				logFileSize += buffer.length();
				buffer.setLength(0);
				bufferedLineCount = 0;
			}
			logStream.flush();
			logStream.close();
			logStream = null;
		} catch (IOException ioe) {
			Log.w(TAG, "Unable to close log file!", ioe);
			closeQuietly(logStream);
			logStream = null;
		}

		// Rotation here does not reopen the file; only packLogs and flush reopen it.
		if (logFileSize >= MAX_FILE_SIZE) {
			mContext.deleteFile(OLD_LOG_FILE_NAME);
			mContext.getFileStreamPath(LOG_FILE_NAME).renameTo(
					mContext.getFileStreamPath(OLD_LOG_FILE_NAME));
		}
	}

	public static String readLogcat() {
		// The initial capacity is 2*32*1024+1024 = 66560 chars, and the builder grows past it if
		// needed.
		StringBuilder strBuilder = new StringBuilder(2 * 32 * 1024 + 1024);
		Process p = null;
		BufferedReader buf = null;
		try {
			// The -d option dumps the current log and exits, so readLine eventually returns null
			// and the loop ends; -v threadtime adds time, pid and tid to each line.
			p = Runtime.getRuntime().exec("logcat -d -v threadtime");
			buf = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			String line = "";
			while ((line = buf.readLine()) != null) {
				strBuilder.append(line).append('\n');
			}
		} catch (IOException ioe) {
			Log.e(TAG, "Unable to fetch system logcat!", ioe);
			// Returns null rather than partial output when reading fails.
			return null;
		} finally {
			closeQuietly(buf);
			if (p != null) {
				p.destroy();
			}
		}
		return strBuilder.toString();
	}

	public static synchronized void packLogs(File output) throws IOException {
		ZipOutputStream out = null;
		FileInputStream in = null;
		try {
			// Closing first writes buffered lines and rotates an oversized file, so the archive
			// sees complete files. File logging stays off until openLogFile runs at the end.
			closeLogFile();
			out = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(output, false)));
			byte[] buf = new byte[8192];

			if (mContext.getFileStreamPath(LOG_FILE_NAME).exists()) {
				ZipEntry e = new ZipEntry(LOG_FILE_NAME);
				out.putNextEntry(e);
				in = mContext.openFileInput(LOG_FILE_NAME);
				int bufferSize;
				// read returns -1 at end of stream, which ends the copy.
				while ((bufferSize = in.read(buf)) > 0) {
					out.write(buf, 0, bufferSize);
				}
				out.flush();
				out.closeEntry();
				in.close();
				in = null;
			}
			// A missing file is left out of the archive.
			if (mContext.getFileStreamPath(OLD_LOG_FILE_NAME).exists()) {
				ZipEntry e = new ZipEntry(OLD_LOG_FILE_NAME);
				out.putNextEntry(e);
				in = mContext.openFileInput(OLD_LOG_FILE_NAME);
				int bufferSize;
				while ((bufferSize = in.read(buf)) > 0) {
					out.write(buf, 0, bufferSize);
				}
				out.flush();
				out.closeEntry();
				in.close();
				in = null;
			}
			Process p = null;
			InputStream sysLogcat = null;
			// A logcat failure is only logged, so the archive is still produced with the other
			// entries.
			try {
				p = Runtime.getRuntime().exec("logcat -d -v threadtime");
				sysLogcat = p.getInputStream();
				ZipEntry zeLogcat = new ZipEntry("logcat.log");
				out.putNextEntry(zeLogcat);
				int bufferSize;
				while ((bufferSize = sysLogcat.read(buf)) > 0) {
					out.write(buf, 0, bufferSize);
				}
				out.flush();
				out.closeEntry();
			} catch (IOException ioe) {
				Log.e(TAG, "Unable to get system logcat.", ioe);
			} finally {
				closeQuietly(sysLogcat);
				if (p != null) {
					p.destroy();
				}
			}
			String deviceInfo = getDeviceInfo();
			if (deviceInfo != null) {
				out.putNextEntry(new ZipEntry("DeviceInfo.log"));
				out.write(deviceInfo.getBytes());
				out.flush();
				out.closeEntry();
			}
			out.finish();
			out.close();
			out = null;
			// Reopening happens only on the success path; an exception skips it.
			openLogFile(LOG_FILE_NAME);
		} catch (IOException e) {
			Log.e(TAG, "Unable to pack log files!", e);
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}

	public static void info(String TAG, String msg) {
		if (INFO < logLevel)
			return;
		// stack frame 1 is the caller of this method
		Throwable throwable = new Throwable();
		int line = throwable.getStackTrace()[1].getLineNumber();
		String fileName = throwable.getStackTrace()[1].getFileName();
		msg = String.format("%s {%s:%d}", msg, fileName, line);
		msg = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);
		Log.i(TAG, msg);
		write2(INFO_LABEL, TAG, msg);
	}

	public static void info(String TAG, String msg, Throwable tr) {
		if (INFO < logLevel)
			return;
		Throwable throwable = new Throwable();
		int line = throwable.getStackTrace()[1].getLineNumber();
		String fileName = throwable.getStackTrace()[1].getFileName();
		msg = String.format("%s {%s:%d}", msg, fileName, line);
		msg = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);
		Log.i(TAG, msg, tr);
		// The file gets only the throwable's message appended after a colon, while logcat also
		// receives the stack trace.
		write2(INFO_LABEL, TAG, msg + ':' + tr.getMessage());
	}

	/**
	 * Follows the same flow as info at DEBUG level, so it runs only when logLevel is DEBUG or
	 * lower.
	 */
	public static void debug(String TAG, String msg) {
		if (DEBUG < logLevel)
			return;
		Throwable throwable = new Throwable();
		int line = throwable.getStackTrace()[1].getLineNumber();
		String fileName = throwable.getStackTrace()[1].getFileName();
		msg = String.format("%s {%s:%d}", msg, fileName, line);
		msg = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);
		Log.d(TAG, msg);
		write2(DEBUG_LABEL, TAG, msg);
	}

	public static void debug(String TAG, String msg, Throwable tr) {
		if (DEBUG < logLevel)
			return;
		Throwable throwable = new Throwable();
		int line = throwable.getStackTrace()[1].getLineNumber();
		String fileName = throwable.getStackTrace()[1].getFileName();
		msg = String.format("%s {%s:%d}", msg, fileName, line);
		msg = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);
		Log.d(TAG, msg, tr);
		write2(DEBUG_LABEL, TAG, msg + ':' + tr.getMessage());
	}

	/**
	 * Follows the same flow as info; it is skipped only when logLevel exceeds WARN.
	 */
	public static void warn(String TAG, String msg) {
		if (WARN < logLevel)
			return;
		Throwable throwable = new Throwable();
		int line = throwable.getStackTrace()[1].getLineNumber();
		String fileName = throwable.getStackTrace()[1].getFileName();
		msg = String.format("%s {%s:%d}", msg, fileName, line);
		msg = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);
		Log.w(TAG, msg);
		write2(WARN_LABEL, TAG, msg);
	}

	public static void warn(String TAG, String msg, Throwable tr) {
		if (WARN < logLevel)
			return;
		Throwable throwable = new Throwable();
		int line = throwable.getStackTrace()[1].getLineNumber();
		String fileName = throwable.getStackTrace()[1].getFileName();
		msg = String.format("%s {%s:%d}", msg, fileName, line);
		msg = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);
		Log.w(TAG, msg, tr);
		write2(WARN_LABEL, TAG, msg + ':' + tr.getMessage());
	}

	/**
	 * Follows the same flow as info, and it passes for every logLevel up to ERROR.
	 */
	public static void error(String TAG, String msg) {
		if (ERROR < logLevel)
			return;
		Throwable throwable = new Throwable();
		int line = throwable.getStackTrace()[1].getLineNumber();
		String fileName = throwable.getStackTrace()[1].getFileName();
		msg = String.format("%s {%s:%d}", msg, fileName, line);
		msg = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);
		Log.e(TAG, msg);
		write2(ERROR_LABEL, TAG, msg);
	}

	public static void error(String TAG, String msg, Throwable tr) {
		if (ERROR < logLevel)
			return;
		Throwable throwable = new Throwable();
		int line = throwable.getStackTrace()[1].getLineNumber();
		String fileName = throwable.getStackTrace()[1].getFileName();
		msg = String.format("%s {%s:%d}", msg, fileName, line);
		msg = String.format("[tid=%d] %s", Thread.currentThread().getId(), msg);
		Log.e(TAG, msg, tr);
		write2(ERROR_LABEL, TAG, msg + ':' + tr.getMessage());
	}

	/**
	 * Builds lines like MM-dd HH:mm:ss [ INFO] [tag] msg. The labels are all five characters, with
	 * a leading space added to the short ones, so the columns line up.
	 */
	public static void write2(CharSequence levelLabel, String TAG, String msg) {
		synchronized (FileLogger.class) {
			if (logStream == null) {
				return;
			}
			String date = dateFormat.format(new Date());
			buffer.append(date).append(" [").append(levelLabel).append("] [")
					.append(TAG).append("] ").append(msg).append('\n');
			bufferedLineCount++;
			// Every 20th buffered line triggers a flush, so up to 19 lines can exist only in
			// memory.
			if (bufferedLineCount >= MAX_BUFFERED_LINES) {
				flush();
			}
		}
	}

	public static void flush() {
		try {
			// write2 already holds this lock when it calls flush; Java monitors are reentrant, so
			// the nested synchronized block does not block.
			synchronized (FileLogger.class) {
				if (buffer.length() > 0) {
					logStream.write(buffer.toString().getBytes());
					logFileSize += buffer.length();
					buffer.setLength(0);
					bufferedLineCount = 0;
				}
				logStream.flush();
				// rotate the log file once it grows past the size limit
				if (logFileSize >= MAX_FILE_SIZE) {
					// The stream is closed before the rename. openLogFile then starts a fresh file
					// and resets logFileSize to 0, since the old path no longer exists.
					logStream.close();
					mContext.deleteFile(OLD_LOG_FILE_NAME);
					File oldLogFileWithPath = new File(mContext.getFilesDir(),
							OLD_LOG_FILE_NAME);
					mContext.getFileStreamPath(LOG_FILE_NAME).renameTo(
							oldLogFileWithPath);
					openLogFile(LOG_FILE_NAME);
				}
			}
		} catch (IOException ioe) {
			Log.w(TAG, "Unable to flush log file!", ioe);
		}
	}

	public static String getDeviceInfo() {
		return String
				.format("Android version: %s(%s), API: %d\nManufacturer:    %s\nModel:           %s\nProduct:         %s\nID:              %s\nBoard/CPU:       %s/%s\n",
						Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL,
						Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL,
						Build.PRODUCT, Build.ID, Build.BOARD, Build.CPU_ABI);
	}

	public static void init(Context context) throws FileNotFoundException {
		// Only the first call takes effect, and later contexts are ignored.
		if (mContext == null) {
			mContext = context;
			// The pattern has no year, so entries carry only month, day and time.
			dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
			buffer = new StringBuilder(512);
			bufferedLineCount = 0;
			openLogFile(LOG_FILE_NAME);
			info(TAG, "Log module initialized.");
		}
	}

	/**
	 * After this, messages reach only logcat, since init does nothing once mContext is set.
	 */
	public static void shutdown() {
		FileLogger.closeLogFile();
	}

	public static void touch() {
	}

	/**
	 * Swallows close failures so cleanup paths cannot throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
