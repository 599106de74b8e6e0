/*
 * File helpers for a page that take paths as given, handle text as UTF-8 and use Base64 for binary
 * data. The writers first create any missing parent folders through ensureParentDirs and turn any
 * failure into a RuntimeException. The readers swallow errors and return an empty string, so a
 * missing file and an empty one look the same to the page. shellOpen hands a file to another app
 * through an intent built by FileOpener.
 */
package com.dorvotra.powerapp.service;

import android.content.Intent;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.shell.ActivityProvider;
import com.dorvotra.powerapp.bridge.util.FileOpener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class PowerFileMgr extends ActivityProvider {

	/**
	 * Makes every folder above filePath, one prefix at a time: "/data/x/y.txt" gives "/", "/data/"
	 * and "/data/x/". A path with no separator does nothing, and the last part is never made into
	 * a folder.
	 */
	public static void ensureParentDirs(final String filePath) {
	    int index = filePath.indexOf(File.separator);
        while(index >= 0) {
            String path = filePath.substring(0, index+1);
            File file = new File(path);
            if(! file.isDirectory()) {
                file.mkdir();
            }
            index = filePath.indexOf(File.separator, index+1);
        }
	}

    @JavascriptInterface
    public boolean isFileExistByPath(int sid, final String filePath) {
		final File file = new File(filePath);
		// Also returns true for a directory.
		return file.exists();
	}

    @JavascriptInterface
    public void removeFile(int sid, final String filePath) {
        try {
            final File file = new File(filePath);
            // A failure, including a missing file, is silent.
            file.delete();
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    public void writeFile(int sid, final String filePath, String content) {
        ensureParentDirs(filePath);
        try {
            final byte[] buf = content.getBytes("utf-8");
            final File file = new File(filePath);
            // The old file is deleted and recreated, so only the new text remains.
            file.delete();
            file.createNewFile();
            final FileOutputStream fos = new FileOutputStream(filePath);
            fos.write(buf);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 追加文本
     */
    @JavascriptInterface
    public void appendFile(int sid, final String filePath, String content) {
        ensureParentDirs(filePath);
        try {
            final byte[] buf = content.getBytes("utf-8");
            // Mode rw creates the file if it is missing.
            final RandomAccessFile raf = new RandomAccessFile(filePath, "rw");

            // 移动到文件结尾
            raf.seek(raf.length());

            // 写入内容
            raf.write(buf);

            // 关闭文件
            raf.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @JavascriptInterface
    public String readFile(int sid, final String filePath) {
        try {
            final File file = new File(filePath);
            final FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from the file length, cast to int.
            final byte[] buf = new byte[(int) file.length()];
            fis.read(buf);
            fis.close();
            return new String(buf, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * base64编码
     */
    public static String readFileBase64(String filePath) throws IOException  {
        final File file = new File(filePath);
        final FileInputStream fis = new FileInputStream(file);
        final byte[] buf = new byte[(int) file.length()];
        fis.read(buf);
        fis.close();
        // DEFAULT breaks the output into lines, so the string contains newlines.
        return Base64.encodeToString(buf, Base64.DEFAULT);

    }

    /**
     * base64编码
     */
    @JavascriptInterface
    public String readBase64File(int sid, final String filePath) {
        try {
            return readFileBase64(filePath);
        } catch (Exception e1) {
        }
        return "";

    }

    /**
     * base64解码，写入文件
     */
    @JavascriptInterface
    public void writeBase64File(int sid, final String filePath, String bytes) {
        ensureParentDirs(filePath);
        try {
            final byte[] buf = Base64.decode(bytes, Base64.DEFAULT);
            final File file = new File(filePath);

            // Opening the stream truncates any existing file.
            final FileOutputStream fos = new FileOutputStream(filePath);
            fos.write(buf);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @JavascriptInterface
    public void shellOpen(int sid, String filePath) {
        final Intent intent = FileOpener.openFile(filePath);
        WindowActivity wa = (WindowActivity) this.getActivity(sid);
        // The activity is started from the application context, not from the window activity
        // itself.
        wa.getApplicationContext().startActivity(intent);
    }
}
