/*
 * Independent checks for emulator signs, each reading one source: Build fields, fixed device
 * paths, the network operator name, the hardware field, /proc/cpuinfo and /proc/tty/drivers. The
 * checks share no state and can be called in any order.
 */
package app.power.core.bridge.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

/**
 * The usual signs of an Android emulator: build values, qemu pipes and files, telephony, CPU and
 * driver names. Each check is true when it finds a sign.
 */
public class EmulatorDetector {

    private static final String[] PIPES = {"/dev/socket/qemud", "/dev/qemu_pipe"};
    private static final String[] QEMU_FILES = {"/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"};
    private static final String[] DRIVER_MARKS = {"goldfish", "ranchu"};

    public static Boolean checkDeviceInfo(Context context) {
        // The joined Build fields are lower-cased once, so every match below ignores case;
        // startsWith tests only the fingerprint, which comes first.
        String all = (Build.FINGERPRINT + " " + Build.MODEL + " " + Build.MANUFACTURER + " " + Build.BRAND + " "
                + Build.DEVICE + " " + Build.PRODUCT).toLowerCase(Locale.ROOT);
        return all.startsWith("generic") || all.contains("emulator") || all.contains("android sdk built for")
                || all.contains("genymotion") || all.contains("sdk_gphone");
    }

    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean checkPipes() {
        return anyExists(PIPES);
    }

    public static Boolean checkQemuFiles() {
        return anyExists(QEMU_FILES);
    }

    public static boolean checkTelephony(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager counts as no sign.
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    public static Boolean checkBuildProperties() {
        // Unlike checkDeviceInfo, these matches are case-sensitive.
        return "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE) || Build.HARDWARE.contains("vbox");
    }

    private static String read(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] buf = new byte[4096];
            // A single read of at most 4096 bytes; text beyond what it returns is not searched.
            int n = in.read(buf);
            return n > 0 ? new String(buf, 0, n).toLowerCase(Locale.ROOT) : "";
        } catch (Exception e) {
            // An unreadable file reads as empty, so the check that uses it answers false.
            return "";
        }
    }

    public static boolean checkCpuInfo() {
        String cpu = read("/proc/cpuinfo");
        return cpu.contains("goldfish") || cpu.contains("qemu virtual cpu");
    }

    public static boolean checkDriverFiles() {
        String drivers = read("/proc/tty/drivers");
        for (String mark : DRIVER_MARKS) {
            if (drivers.contains(mark)) return true;
        }
        return false;
    }
}
