/*
 * Process-wide map from request id to Activity, held in one static instance. closeAll finishes and
 * removes every entry except the one keyed "root" (matched ignoring case), then clears the service
 * manager's activity list as well.
 */
package app.shell;

import android.app.Activity;

import com.dorvotra.powerapp.activity.WindowActivity;

import app.download.MainApplication;
import app.ui.Logger2;

import java.util.concurrent.ConcurrentHashMap;

public class ActivityRegistry {

    public static ActivityRegistry mInstance = new ActivityRegistry();
    public ConcurrentHashMap<String, Activity> activities = new ConcurrentHashMap<String, Activity>();

    public static ActivityRegistry getInstance(){
        return mInstance;
    }

    public void removeActivity(String reqid){
        activities.remove(reqid);
    }

    public void closeAll(){
        for (String k : activities.keySet()) {
            if( "root".equalsIgnoreCase(k) ){
                continue;
            }
            // The cast assumes every non-root entry is a WindowActivity; any other Activity type
            // here throws ClassCastException.
            WindowActivity activity = (WindowActivity) activities.get(k);
            synchronized (activity){
                activity.requestFinish(0);
                // Removing while iterating keySet is allowed because ConcurrentHashMap iterators
                // are weakly consistent.
                activities.remove(k);
            }
        }
        //在关闭所有Activity时，同时清空服务管理器中保存的Activity列表
        MainApplication.getInstance().getServiceManager().removeAllActivity();
    }

    public void addActivity(String reqId, Activity activity){
        Logger2.warning("警告", "DEBUG: 重复添加相同标识的窗口，ID:" + reqId);
        // put replaces any earlier Activity stored under the same id.
        activities.put(reqId, activity);
    }

    public Activity findActivity(String reqId){
        return activities.get(reqId);
    }
}
