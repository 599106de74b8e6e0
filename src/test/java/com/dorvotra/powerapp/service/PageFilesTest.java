/*
 * Calls the database and file bridges through RootWindow and checks the exact text each returns to
 * the page. execSQL answers a JSON object whose retCode is "0" on success and "1" on failure.
 * execQuery answers a JSON array of rows, or "" when it cannot run. The file bridge works on
 * absolute paths under the app's files directory and creates missing parent directories on write.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.dorvotra.powerapp.activity.RootWindow;
import com.dorvotra.powerapp.activity.WindowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** pexDB and pexFileMgr as the root page calls them. */
@RunWith(RobolectricTestRunner.class)
public class PageFilesTest {
    private WindowActivity window;

    @Before
    public void open() {
        window = RootWindow.open().get();
    }

    // pexDB: open, execSQL, execQuery -> rows as JSON of strings; success keeps retCode "0"
    @Test
    public void databaseTableAndQuery() {
        PowerDB db = RootWindow.service("pexDB");
        // open creates the database under the app's database path, as the final assertion checks.
        db.open(1, "page.db");
        assertEquals("0", json(db.execSQL(1, "create table t(id integer, name text)")));
        db.execSQL(1, "insert into t values(1, '张三')");
        db.execSQL(1, "insert into t values(2, null)");
        // Every value comes back as a string and null columns are left out, so row 2 has only id;
        // the text is compared exactly, key order included.
        assertEquals("[{\"name\":\"张三\",\"id\":\"1\"},{\"id\":\"2\"}]", db.execQuery(1, "select * from t order by id"));
        assertTrue(new File(window.getDatabasePath("page.db").getPath()).exists());
    }

    /**
     * Pulls retCode out of an execSQL answer so a test can check success without matching msg or
     * data.
     */
    private static String json(String ret) {
        return com.google.gson.JsonParser.parseString(ret).getAsJsonObject().get("retCode").getAsString();
    }

    // PowerDB reads retCode "1" as an error: before open and on bad SQL, with the reason in msg
    @Test
    public void databaseErrorsAnswerRetCodeOne() {
        PowerDB db = RootWindow.service("pexDB");
        // Before open, execSQL answers a full error object with empty data, while execQuery
        // answers plain "".
        assertEquals("{\"retCode\":\"1\",\"msg\":\"尚未执行open，无法执行sql\",\"data\":\"\"}", db.execSQL(1, "select 1"));
        assertEquals("", db.execQuery(1, "select 1"));
        db.open(1, "bad.db");
        // The misspelled keyword makes SQLite fail, and its "syntax error" text is carried in msg.
        String ret = db.execSQL(1, "create tabel x(a)");
        assertEquals("1", json(ret));
        assertTrue(ret.contains("执行发生异常：") && ret.contains("syntax error"));
    }

    // pexFileMgr: write, append, read, base64 both ways, exists, remove
    @Test
    public void fileManagerReadsAndWrites() {
        PowerFileMgr files = RootWindow.service("pexFileMgr");
        String path = window.getFilesDir() + "/page/notes/a.txt";
        // Neither page nor notes exists yet; the write creates them.
        files.writeFile(1, path, "第一行\n");
        files.appendFile(1, path, "second");
        assertEquals("第一行\nsecond", files.readFile(1, path));
        // The base64 text ends with a newline, and both reads expect it.
        assertEquals("56ys5LiA6KGMCnNlY29uZA==\n", files.readBase64File(1, path));

        String bin = window.getFilesDir() + "/page/bin/b.dat";
        // The bytes are decoded before writing, so reading them back gives the same base64 plus
        // the trailing newline.
        files.writeBase64File(1, bin, "AAEC/w==");
        assertEquals("AAEC/w==\n", files.readBase64File(1, bin));
        assertTrue(files.isFileExistByPath(1, bin));
        files.removeFile(1, bin);
        assertFalse(files.isFileExistByPath(1, bin));
    }

    // a write that cannot be done reaches the page as an error, not as done
    @Test(expected = RuntimeException.class)
    public void failedWriteThrows() throws Exception {
        PowerFileMgr files = RootWindow.service("pexFileMgr");
        // A plain file used as a parent directory makes the write below impossible.
        File notADir = new File(window.getFilesDir(), "page.txt");
        assertTrue(notADir.createNewFile());
        files.writeFile(1, notADir + "/a.txt", "more");
    }

    // a missing file reads as empty text
    @Test
    public void missingFileReadsEmpty() {
        PowerFileMgr files = RootWindow.service("pexFileMgr");
        String path = window.getFilesDir() + "/none.txt";
        assertEquals("", files.readFile(1, path));
        assertEquals("", files.readBase64File(1, path));
        // Removing a file that does not exist does not throw.
        files.removeFile(1, path);
        assertFalse(files.isFileExistByPath(1, path));
    }

    // pexFileMgr.shellOpen: ACTION_VIEW from the application with the type by extension and a file-provider Uri
    @Test
    public void shellOpenStartsViewer() {
        // The mapping is added so that the type lookup by the pdf extension finds a type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        PowerFileMgr files = RootWindow.service("pexFileMgr");
        String path = window.getFilesDir() + "/doc/report.pdf";
        files.writeFile(1, path, "%PDF-1.4");
        files.shellOpen(1, path);
        // The viewer is started from the application context, so its shadow holds the intent, not
        // the window's.
        Intent view = shadowOf(window.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.dorvotra.zhsw.fileprovider", view.getData().getAuthority());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
        // context.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The content Uri path is the absolute file path behind a "/root" segment.
        assertEquals("/root" + path, view.getData().getPath());
    }
}
