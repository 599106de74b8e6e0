/*
 * Checks the device-facing bridge objects that the root page exposes: mainly pexWidgetOne, plus
 * pexOpenBrowser, pexUpdate and pexJjm. open() starts the root window and fetches pexWidgetOne
 * before each test. Most tests call a bridge method and then read either the next activity the
 * window started, through next(), or the last javascript URL loaded into the page, through
 * lastScript(). lastScript idles the main looper first so that posted answers are seen.
 */
package com.dorvotra.powerapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.dorvotra.powerapp.PowerJjm;
import com.dorvotra.powerapp.PowerUpdate;
import com.dorvotra.powerapp.activity.RootWindow;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.service.PowerOpenBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.download.WebConfig;
import app.shell.HtmlAssetUpdater;

/** pexWidgetOne, pexOpenBrowser, pexUpdate and pexJjm as the root page calls them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetOneTest {
    private WindowActivity window;
    private PowerWidgetOne widget;

    @Before
    public void open() {
        window = RootWindow.open().get();
        widget = RootWindow.service("pexWidgetOne");
    }

    private Intent next() {
        // Pops started activities in start order, so each check must follow its own call.
        return shadowOf(window).getNextStartedActivity();
    }

    private static String lastScript() {
        RootWindow.idle();
        return shadowOf(RootWindow.page()).getLastLoadedUrl();
    }

    // dial, sendSms (to a number and to the picker), openUrl, openSysSetting, reboot, installApp: the intents they start
    @Test
    public void intentsOfTheDevice() throws Exception {
        // Every call here starts exactly one activity, which is why the test reads one intent
        // after each call.
        widget.dial(1, "10086");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        widget.sendSms(1, "10086", "hi");
        Intent sms = next();
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("hi", sms.getStringExtra("sms_body"));
        // An empty number opens the SMS picker by MIME type instead of using an smsto: URI.
        widget.sendSms(1, "", "hi");
        assertEquals("vnd.android-dir/mms-sms", next().getType());
        widget.openUrl(1, "https://127.0.0.1/x");
        assertEquals("https://127.0.0.1/x", next().getDataString());
        // openSysSetting returns "1" directly and also starts the settings screen.
        assertEquals("1", widget.openSysSetting(1));
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
        widget.reboot(1);
        Intent reboot = next();
        assertEquals("com.dorvotra.powerapp.activity.SplashActivity", reboot.getComponent().getClassName());
        assertTrue((reboot.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        File apk = new File(window.getFilesDir(), "up.apk");
        // The APK file must exist before installApp; a single byte is enough.
        Files.write(apk.toPath(), new byte[] {1});
        widget.installApp(1, apk.getPath());
        Intent install = next();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file-provider URI is built from the authority, then "root", then the file's absolute
        // path.
        assertEquals("content://com.dorvotra.zhsw.fileprovider/root" + apk.getPath(), install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    // getDeviceID is made once and kept in pexStorage; base paths; platform; root, emulator and proxy checks on this device
    @Test
    public void deviceValues() {
        String id = widget.getDeviceID(1);
        // A second call returns the stored id instead of making a new one, and that stored value
        // is what pexStorage holds under USER_DEVICE_ID.
        assertEquals(id, widget.getDeviceID(1));
        assertEquals(id, ((PowerStorage) RootWindow.service("pexStorage")).getItemEx(window, "USER_DEVICE_ID"));
        String base = widget.getBasePath(1, "docs");
        // getBasePath creates the folder under external storage and returns it with a trailing
        // separator.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "dorvotra/docs") + File.separator, base);
        assertTrue(new File(base).isDirectory());
        // The win id decides getAppBasePath: 0 returns "", and 1 returns the HTML asset directory.
        WebConfig.setWinId(0);
        assertEquals("", widget.getAppBasePath(1));
        WebConfig.setWinId(1);
        assertEquals(HtmlAssetUpdater.getHtmlDir(window), widget.getAppBasePath(1));
        assertEquals("1", widget.getPlatform(1));
        assertFalse(widget.checkRoot());
        assertFalse(widget.checkEmulator(1));
        assertFalse(widget.isWifiProxy(1));
        // isWifiProxy follows the http.proxyHost and http.proxyPort system properties. The finally
        // block clears them so that later tests see no proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        try {
            assertTrue(widget.isWifiProxy(1));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    // an emulator's build values are caught
    @Test
    public void emulatorBuildIsDetected() {
        // Changing only the fingerprint is enough to make checkEmulator return true.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A/1:userdebug/dev-keys");
        assertTrue(widget.checkEmulator(1));
    }

    // unzip extracts every file entry next to the archive, the first one too, past a directory entry; a missing archive answers 0
    @Test
    public void unzipNextToArchive() throws Exception {
        File dir = new File(window.getFilesDir(), "zip");
        dir.mkdirs();
        File zip = new File(dir, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry comes first and two file entries follow. The first file entry must
            // still be extracted, which is the case this test guards.
            out.putNextEntry(new ZipEntry("docs/"));
            out.putNextEntry(new ZipEntry("app.db"));
            out.write("first".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("second".getBytes("UTF-8"));
        }
        // unzip returns 1 on success and 0 when the archive is missing.
        assertEquals(1, widget.unzip(1, zip.getPath()));
        assertEquals("first", new String(Files.readAllBytes(new File(dir, "app.db").toPath()), "UTF-8"));
        assertEquals("second", new String(Files.readAllBytes(new File(dir, "readme.txt").toPath()), "UTF-8"));
        assertEquals(0, widget.unzip(1, new File(dir, "none.zip").getPath()));
    }

    // setSecureFlag / clearFlags toggle FLAG_SECURE on the window
    @Test
    public void secureFlag() {
        widget.setSecureFlag(1);
        RootWindow.idle();
        assertTrue((window.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        widget.clearFlags(1);
        RootWindow.idle();
        assertEquals(0, window.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    // onKeyboard: the app's keyboard types into a hidden field and every change goes to the page's callback, escaped
    @Test
    public void keyboardSendsTextToCallback() {
        // The starting text holds a quote, so the escaping shows: each change calls onPin with the
        // whole text and a backslash before the quote.
        widget.onKeyboard(1, "onPin", "a\"");
        Dialog keyboard = ShadowDialog.getLatestDialog();
        // The key grid is the first child of the dialog's content view. Key 0 appends "1", key 9
        // removes the last character, and key 11 closes the keyboard.
        ViewGroup keys = (ViewGroup) ((ViewGroup) keyboard.findViewById(android.R.id.content)).getChildAt(0);
        keys.getChildAt(0).performClick();
        assertEquals("javascript:onPin(\"a\\\"1\");", lastScript());
        keys.getChildAt(9).performClick();
        assertEquals("javascript:onPin(\"a\\\"\");", lastScript());
        keys.getChildAt(11).performClick();
        assertFalse(keyboard.isShowing());
    }

    // finishAll/exit: every window is finished, then the process exits (refused here, so the test JVM stays)
    @Test
    @SuppressWarnings("removal")
    public void finishAllClosesWindowsAndExits() {
        SecurityManager keep = System.getSecurityManager();
        // This manager allows everything except exit, which throws instead, so the test sees
        // status 0 and keeps running. The finally block restores the old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            widget.finishAll(1);
            org.junit.Assert.fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(keep);
        }
        // The window was finished before the exit was attempted.
        assertTrue(window.isFinishing());
    }

    // isPushEnabled follows the notification app op
    @Test
    public void pushEnabledFollowsAppOp() {
        // With the default app op, notifications are allowed and the answer is "1". Setting
        // MODE_IGNORED for OP_POST_NOTIFICATION turns it to "0".
        assertEquals("1", widget.isPushEnabled(1));
        shadowOf((AppOpsManager) window.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_POST_NOTIFICATION, window.getApplicationInfo().uid, window.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals("0", widget.isPushEnabled(1));
    }

    // pexOpenBrowser.openBrowser: a browsable VIEW of the url
    @Test
    public void openBrowser() {
        ((PowerOpenBrowser) RootWindow.service("pexOpenBrowser")).openBrowser(1, "https://127.0.0.1/page");
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://127.0.0.1/page", view.getDataString());
        assertTrue(view.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /**
     * Checks the "javascript:javascript:head('" prefix and returns the single string argument,
     * dropping the 3 closing characters "');". For example, "...onCheckcode('abc');" gives "abc".
     */
    private static String arg(String script, String head) {
        assertTrue(script, script.startsWith("javascript:javascript:" + head + "('"));
        return script.substring(("javascript:javascript:" + head + "('").length(), script.length() - 3);
    }

    // pexUpdate: checkcode/decheckcode round trip, version code and name from the resources
    @Test
    public void updateCheckcodeAndVersion() {
        PowerUpdate update = RootWindow.service("pexUpdate");
        // checkcode must change the text, and decheckcode must restore it exactly, including
        // non-ASCII characters.
        update.checkcode(1, "用户=42");
        String code = arg(lastScript(), "PowerUpdate.onCheckcode");
        assertNotEquals("用户=42", code);
        update.decheckcode(1, code);
        assertEquals("用户=42", arg(lastScript(), "PowerUpdate.onDecheckcode"));
        update.getCurVersionCode(1);
        assertEquals("javascript:javascript:PowerUpdate.onStateVersionCode('1');", lastScript());
        update.getCurVersionName(1);
        assertEquals("javascript:javascript:PowerUpdate.onStateVersionName('1.0');", lastScript());
    }

    // pexJjm.checkcode encodes its fixed text (read back through pexUpdate)
    @Test
    public void jjmCheckcodeEncodesItsFixedText() {
        ((PowerJjm) RootWindow.service("pexJjm")).checkcode(1);
        ((PowerUpdate) RootWindow.service("pexUpdate")).decheckcode(1, arg(lastScript(), "PowerJjm.onCheckcode"));
        // Decoding pexJjm's code through pexUpdate gives "1111", so pexJjm's output must be
        // readable by pexUpdate's decoder.
        assertEquals("1111", arg(lastScript(), "PowerUpdate.onDecheckcode"));
    }
}
