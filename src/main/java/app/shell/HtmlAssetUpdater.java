/*
 * Keeps a copy of the bundled html asset folder under the app's files directory. The copy is
 * refreshed when the local version.ini is missing or its text differs from the bundled one. A
 * refresh copies the asset tree recursively, passes any copied app.db to
 * ZipUtils.unzipToParentPath, and then deletes it. The context must be a SplashActivity, because
 * the refresh casts it to signal readiness and to post a finish message. After the check,
 * WebConfig's base URL points at the local copy.
 */
package app.shell;

import android.content.Context;
import android.content.res.AssetManager;

import com.dorvotra.powerapp.activity.SplashActivity;

import app.download.WebConfig;
import app.ui.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HtmlAssetUpdater {

    public static void checkHtmlVersion(Context context) {
        AssetManager am = context.getAssets();
        try {

            InputStream is = am.open("html/version.ini");
            // The buffer is sized by available() and filled by one read call; the bytes decode
            // with the platform default charset.
            byte[] buf = new byte[is.available()];

            is.read(buf);
            is.close();
            final String assetsVersion = new String(buf);
            String htmlDir = getHtmlDir(context);
            File versionFile = new File(htmlDir + "version.ini");
            /*
             * 若本地version.ini不存在，或与Assets中的版本不一致，则从Assets中拷贝文件
             * */
            if (!versionFile.exists()) {
                resetHtmlAssets(context);
            } else {
                FileInputStream fileInputStream = new FileInputStream(versionFile);
                buf = new byte[fileInputStream.available()];
                fileInputStream.read(buf);
                fileInputStream.close();
                final String localHtmlDirVersion = new String(buf);
                // Versions compare as raw strings, so any difference, including whitespace,
                // triggers a full refresh.
                if (!assetsVersion.equals(localHtmlDirVersion)) {
                    resetHtmlAssets(context);
                }
            }
            // An IOException anywhere above skips these two settings, because the catch below does
            // nothing.
            WebConfig.setBaseUrl("file:" + context.getFilesDir() + "/html/");
            WebConfig.setWinId(1);

        } catch (IOException e) {

        }
    }

    public static void resetHtmlAssets(Context context) throws IOException {
        // The cast sits before the try, so a context that is not a SplashActivity throws
        // ClassCastException without reaching postFinishMessage.
        SplashActivity splashActivity = (SplashActivity) context;
        try {

            splashActivity.onAppReady("");
            String dbPath = context.getFilesDir().getAbsolutePath() + "/html/app.db";
            // deleteOnExit only schedules deletion at VM exit. The copy below writes a fresh
            // app.db if the assets contain one.
            new File(dbPath).deleteOnExit();
            // 从Assets中拷贝文件到本地
            copyAssetDir(context, context.getFilesDir().getAbsolutePath(), "html");

            /*
             * 失败就让原先的失败吧!
             * */
            try {
                File file = new File(dbPath);
                if (file.exists()) {
                    ZipUtils.unzipToParentPath(dbPath);
                }
                // The archive is deleted whether or not unzipping ran. Errors here are ignored, so
                // the files already copied stay in place.
                file.delete();
            } catch (Exception e) {

            }
        } finally {
            // Runs even when the copy throws, so the splash activity gets its finish message in
            // both cases.
            splashActivity.postFinishMessage();
        }
    }

    public static String getHtmlDir(Context context) {
        return context.getFilesDir() + "/html/";
    }

    public static void copyAssetFile(Context context, String destHtmlDir, String filePath) throws IOException {
        AssetManager am = context.getAssets();
        InputStream is = am.open(filePath);
        byte[] buf = new byte[is.available()];
        int off = 0;
        int n;
        // Keeps reading until the buffer is full or the stream ends, since one read may return
        // fewer bytes than asked.
        while (off < buf.length && (n = is.read(buf, off, buf.length - off)) != -1) {
            off += n;
        }
        is.close();
        // filePath already carries the asset prefix. For example, destHtmlDir "/data/files" and
        // "html/index.html" give "/data/files/html/index.html".
        File newFile = new File(destHtmlDir + "/" + filePath);
        newFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(newFile);
        fos.write(buf);
        fos.close();
    }

    public static void copyAssetDir(Context context, String destPath, String assetsPath) throws IOException {
        File dir = new File(destPath + "/" + assetsPath);
        // mkdir creates only the last path level; parent levels exist because the recursion
        // creates them top-down.
        dir.mkdir();
        AssetManager am = context.getAssets();
        for (String item : am.list(assetsPath)) {
            String subAssetsPath = assetsPath + "/" + item;
            // An entry that lists no children is copied as a file; any other entry is descended
            // into.
            if (am.list(subAssetsPath).length == 0) {
                copyAssetFile(context, destPath, subAssetsPath);
            } else {
                copyAssetDir(context, destPath, subAssetsPath);
            }
        }
    }

}
