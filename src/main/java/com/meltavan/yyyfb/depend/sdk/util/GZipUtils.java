/*
 * Compresses and decompresses data with GZIP, for byte arrays, streams and files. The byte-array
 * methods wrap the stream methods with in-memory streams, and the file and path methods wrap
 * compress(InputStream, OutputStream). Stream copying uses BUFFER-sized chunks. Compressed files
 * are written next to the source with EXT appended, and the source is deleted by default.
 */
package com.meltavan.yyyfb.depend.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {
    /**
     * These string flags are not used by any method in this class.
     */
    public static final String zip = "1";//压缩标记
    public static final String unzip = "0";//非压缩标记
    public static final String EXT = ".gz";
    /**
     * Chunk size for every read and write loop in the stream methods.
     */
    public static final int BUFFER = 1024;

    /**
     * Exceptions are printed and swallowed, so callers get null instead of bytes on failure.
     */
    public static byte[] compress(byte[] bytes) {
        byte[] bytCompress = null;
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            compress(byteArrayInputStream, byteArrayOutputStream);
            // Safe to read here because the stream method has already finished and closed the GZIP
            // stream, so all compressed bytes are written.
            bytCompress = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            byteArrayInputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bytCompress;
    }

    /**
     * Unlike compress(byte[]), failures are thrown; input that is not GZIP data, or an empty
     * array, raises an IOException.
     */
    public static byte[] decompress(byte[] bytes) throws IOException {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        decompress(byteArrayInputStream, byteArrayOutputStream);
        bytes = byteArrayOutputStream.toByteArray();

        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();
        byteArrayInputStream.close();

        return bytes;
    }

    /**
     * Closing the GZIP stream also closes the input stream; the output stream is left open for the
     * caller.
     */
    public static void decompress(InputStream is, OutputStream os) throws IOException {
        GZIPInputStream gis = new GZIPInputStream(is);
        int count;
        byte data[] = new byte[BUFFER];
        while ((count = gis.read(data, 0, BUFFER)) != -1) {
            os.write(data, 0, count);
        }
        gis.close();
    }

    public static void compress(File file) throws IOException {
        compress(file, true);
    }

    /**
     * Writes to the source path plus EXT, for example "log.txt" becomes "log.txt.gz"; an existing
     * file with that name is overwritten.
     */
    public static void compress(File file, boolean delete) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        FileOutputStream fos = new FileOutputStream(file.getPath() + EXT);
        try {
            compress(fis, fos);
        } finally {
            // The nested finally still closes the output file if closing the input throws.
            try {
                fis.close();
            } finally {
                fos.flush();
                fos.close();
            }
        }
        // The source is deleted only after compression finished without an exception; the boolean
        // result of delete is ignored.
        if (delete) {
            file.delete();
        }
    }

    /**
     * finish() writes the GZIP trailer; close() also closes the caller's output stream, so it
     * cannot be written to afterwards.
     */
    public static void compress(InputStream is, OutputStream os) throws IOException {
        GZIPOutputStream gos = new GZIPOutputStream(os);
        int count;
        byte data[] = new byte[BUFFER];
        while ((count = is.read(data, 0, BUFFER)) != -1) {
            gos.write(data, 0, count);
        }
        gos.finish();
        gos.flush();
        gos.close();
    }

    /**
     * Path-based shortcut that deletes the source after compressing, like compress(File).
     */
    public static void compress(String file) throws IOException {
        compress(file, true);
    }

    /**
     * Only turns the path into a File; writing, closing and the optional delete are done by
     * compress(File, boolean).
     */
    public static void compress(String file, boolean delete) throws IOException {
        File f = new File(file);
        compress(f, delete);
    }


}
