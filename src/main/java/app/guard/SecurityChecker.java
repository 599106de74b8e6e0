/*
 * Static checks for an attached debugger, a debuggable build, a tracer recorded in /proc, a
 * signature mismatch, and a foreign package in the foreground. exitIfDebugging combines the
 * debugger and tracer checks and ends the process when either is true. The other checks only
 * return a value or show a Toast. All inputs come from the application singleton or the system,
 * and the class keeps no state of its own.
 */
package app.guard;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;
import android.os.Process;
import android.widget.Toast;

import app.download.MainApplication;
import app.ui.Logger2;
import app.ui.PackageVerifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;

public class SecurityChecker {
    /**
     * 方法功能描述：判断当前是否有调试器连接
     */
    public static boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }

    /**
     * 方法功能描述：判断当前应用程序是否是可调试(debuggable)版本
     */
    public static boolean isDebuggableApp(){
        // FLAG_DEBUGGABLE reflects the manifest's debuggable attribute, so a nonzero masked value
        // means a debuggable build.
        return 0 != (MainApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * 方法功能描述：判断当前应用程序的签名是否匹配
     */
    public static boolean isSignatureValid(){
        // Both the signature hash of com.dorvotra.zhsw and the verifier check must match; either
        // mismatch returns false.
        PackageVerifier packageVerifier = new PackageVerifier(MainApplication.getInstance().getApplicationContext(), "19:05:57:80:11:BC:2A:C2:F4:2C:11:4F:D1:8E:1B:04:7B:3A:01:09");
        // The hash is compared first, so on a mismatch verify() never runs.
        if (107375173 != packageVerifier.getSignatureHash(MainApplication.getInstance().getApplicationContext(), "com.dorvotra.zhsw"))
            return false;
        return packageVerifier.verify();
    }
    /**
     * 方法功能描述：判断当前进程是否被跟踪（/proc/pid/status中的TracerPid不为0）
     */
    public static boolean isTracerPidSet(){
        // Reads this process's own status file; Locale.US keeps the pid in ASCII digits whatever
        // the device locale.
        String statusPath = String.format(Locale.US, "/proc/%d/status", Process.myPid());
        File statusFile = new File(statusPath);
        try (BufferedReader reader = new BufferedReader(new FileReader(statusFile))){
            String line;
            while (null != (line = reader.readLine())){
                if(line.contains("TracerPid")){
                    // A line such as "TracerPid:\t1234" splits into exactly two tokens. A nonzero
                    // trimmed value means another process is tracing this one. Lines with any
                    // other token count are skipped.
                    String[] tokens = line.split(":");
                    if(2 == tokens.length){
                        int pid = Integer.parseInt(tokens[1].trim());
                        if(0 != pid)
                            return true;
                    }
                }
            }
        }catch (Exception e){
            // Any read or number-parse failure is logged, and the method then reports not traced.
            Logger2.logException(e);
        }
        return false;
    }

    /**
     * 方法功能描述：在该方法内，检测当前程序是否是调试状态，如果是，自动结束进程.
     */
    public static boolean exitIfDebugging(Activity activity){
        boolean isDynamicDeugging = SecurityChecker.isDebuggerConnected();
        if(SecurityChecker.isTracerPidSet())
            isDynamicDeugging = true;
        if(isDynamicDeugging){
            Logger2.debug("isDebug", "当前为动态调试，即将退出");
            // The activity is finished first, then the process is killed and the VM exited, so the
            // return below is in practice reached only when no debugging was found.
            activity.finish();
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
        return isDynamicDeugging;
    }

    /**
     * 方法功能描述：在该方法内，检测当前程序是否是在前台，如果不在前台，Toast消息提示
     */
    public static void checkTopActivity(Activity activity){
        // 检测应用是否在前台
        ActivityManager mActivityManager = (ActivityManager) MainApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is requested. On newer Android versions this deprecated
        // call may list only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        if(null == rti)
            return;
        if(rti.size() > 0){
            String topActivityPackage= rti.get(0).topActivity.getPackageName();
            Logger2.debug("topActivityPackage", topActivityPackage);
            // The comparison ignores case. Any other top package shows a long Toast on the given
            // activity.
            if(!topActivityPackage.equalsIgnoreCase("com.dorvotra.zhsw"))
                Toast.makeText(activity, "请注意,当前已离开示例APP", Toast.LENGTH_LONG).show();
        }
    }
}
