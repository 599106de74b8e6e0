/*
 * Builds zip archives from a file or directory tree and extracts archives into a directory.
 * Compression funnels through compressToFile, which opens a ZipOutputStream and recurses through
 * addToZip. Directories add their children under a growing "name/" prefix, and files are copied in
 * 1024-byte chunks. Extraction funnels through unzipToDir into extractEntries, which filters
 * entries by name and compressed size and stops after a fixed number of written entries. The
 * String overloads only wrap paths in File objects, and the Parent variants place output next to
 * the source.
 */
package app.ui;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static final int BUFFER = 1024;
    public static final String EXT = ".zip";
    public static final String SEPARATOR = "/";
    public static final String EMPTY = "";

    public static void compressFile(String resFileName, String outputFile) throws IOException {
        File res = new File(resFileName);
        compressToPath(res, outputFile);
    }

    public static void unzipFile(String zipFileName, String outputDirectory) throws IOException {
        File zipFile = new File(zipFileName);
        unzipFileToPath(zipFile, outputDirectory);
    }

    public static void unzipToParentPath(String zipFilePath) throws IOException {
        File zipFile = new File(zipFilePath);
        unzipToParent(zipFile);
    }

    /**
     * basePath is the entry-name prefix: "" at the root, then it grows by each directory name, so
     * compressing a folder docs yields entries like docs/img/a.png.
     */
    public static void addToZip(File file, ZipOutputStream zip, String basePath) throws IOException {
        if (file.isDirectory()) {
            addDirToZip(file, zip, basePath);
        } else {
            addFileToZip(file, zip, basePath);
        }

    }

    public static void addDirToZip(File dir, ZipOutputStream zip, String basePath) throws IOException {
        File[] files = dir.listFiles();
        // An empty directory still gets an entry ending in "/", so it is kept in the archive; the
        // loop below then does nothing.
        if (files.length < 1) {
            zip.putNextEntry(new ZipEntry(basePath + dir.getName() + SEPARATOR));
            zip.closeEntry();
        }

        for (File file : files) {
            addToZip(file, zip, basePath + dir.getName() + SEPARATOR);
        }
    }

    public static void addFileToZip(File file, ZipOutputStream zip, String basePath) throws IOException {
        ZipEntry entry = new ZipEntry(basePath + file.getName());
        // putNextEntry must come before the writes so the bytes are stored under this name. The
        // finally block closes the source file even if reading fails.
        zip.putNextEntry(entry);
        BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] tmpBuf = new byte[BUFFER];

            int size;
            while ((size = bi.read(tmpBuf, 0, BUFFER)) != -1) {
                zip.write(tmpBuf, 0, size);
            }
        } finally {
            bi.close();
        }
        zip.closeEntry();
    }

    public static void compress(File res) throws IOException {
        String resName = res.getName();
        // Writes the archive beside the source with .zip appended, so /data/report becomes
        // /data/report.zip.
        String zipName = res.getAbsoluteFile().getParent() + SEPARATOR + resName + EXT;
        compressToPath(res, zipName);
    }

    public static void compressToPath(File res, String zipPath) throws IOException {
        File zipFile = new File(zipPath);
        compressToFile(res, zipFile);
    }

    public static void compressToFile(File res, File zipFile) throws IOException {
        CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(zipFile), new CRC32());
        ZipOutputStream zos = new ZipOutputStream(cos);
        try {
            ZipUtils.addToZip(res, zos, EMPTY);
            zos.flush();
        } finally {
            // Closing the ZipOutputStream finishes the archive and closes the wrapped checksum and
            // file streams.
            zos.close();
        }
    }

    public static void unzipFileToPath(File zipFile, String outputDirPath) throws IOException {
        File dest = new File(outputDirPath);
        unzipToDir(zipFile, dest);
    }

    public static void unzipToDir(File zipFile, File dest) throws IOException {
        CheckedInputStream cis = new CheckedInputStream(new FileInputStream(zipFile), new CRC32());
        ZipInputStream zis = new ZipInputStream(cis);
        try {
            extractEntries(dest, zis);
        } finally {
            zis.close();
        }
    }

    /**
     * 将zip包内的Entries 复制到指定的dest 目录
     */
    public static void extractEntries(File dest, ZipInputStream zis) throws IOException {
        ZipEntry nextEntry;
        // Counts only entries actually written. Once more than 10 are written, reading the next
        // entry closes the stream and ends the loop, so at most 11 are extracted.
        int fileCount = 0;
        while ((nextEntry = zis.getNextEntry()) != null) {
            if (fileCount > 10) {
                zis.close();
                break;
            }
            String entryName = nextEntry.getName();
            // The name up to its first dot must be ASCII letters and digits only. So "a1.txt" and
            // "readme" pass, while "dir/a.txt", "a-b.txt" and directory entries such as "dir/"
            // fail. Filtered entries are skipped without being counted.
            Matcher matcher = Pattern.compile("^[a-z0-9A-Z]+$").matcher(entryName.indexOf(".") < 0 ? entryName : entryName.substring(0, entryName.indexOf(".")));
            // Names containing "../" and entries over 51200 compressed bytes (50 KB) are skipped
            // as well.
            if (entryName.contains("../") || !matcher.matches() || nextEntry.getCompressedSize() > 1024 * 50) {
                continue;
            }
            String outPutFilePath = dest.getPath() + File.separator + nextEntry.getName();
            File entryFile = new File(outPutFilePath);
            ZipUtils.ensureParentDirExists(entryFile);
            if (nextEntry.isDirectory()) {
                entryFile.mkdirs();
            } else {
                writeEntryToFile(entryFile, zis);
            }
            fileCount++;
            zis.closeEntry();
        }
    }

    /**
     * read returns -1 at the end of the current entry, not of the archive, so each call copies
     * exactly one entry.
     */
    public static void writeEntryToFile(File file, ZipInputStream zis) throws IOException {
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        try {
            int len;
            byte[] entryBuf = new byte[BUFFER];
            while ((len = zis.read(entryBuf, 0, BUFFER)) != -1) {
                bos.write(entryBuf, 0, len);
            }
        } finally {
            bos.close();
        }
    }

    public static void ensureParentDirExists(File file) {
        File parentFile = file.getParentFile();
        // Recurses up to the first existing ancestor and creates each level on the way back down.
        // For /a/b/c/f with only /a present, it makes /a/b, then /a/b/c.
        if (!parentFile.exists()) {
            ensureParentDirExists(parentFile);
            parentFile.mkdir();
        }
    }

    public static void unzipToParent(File zipFile) throws IOException {
        String parent = zipFile.getParent();
        unzipFileToPath(zipFile, parent);
    }

    public static void compress(String resFileName) throws IOException {
        File res = new File(resFileName);
        ZipUtils.compress(res);
    }
}
