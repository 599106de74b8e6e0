/*
 * Brings up the tunnel service after login. startL3vpn registers ServiceHandler with the service
 * manager, then either starts the service at once or launches the consent activity returned by
 * prepare. Errors and results go to the static mHandler as what 2 messages, with -3 in arg1 for
 * errors.
 */
package app.vpn.auth2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import vpn.log.FileLogger;
import com.sangfor.ssl.l3vpn.service.SvpnServiceManager;

public class L3vpnManager
{
  public static final String TAG = "i";
  public static L3vpnManager instance;
  public Activity mActivity = null;
  public Handler handler = new ServiceHandler(this);
  /**
   * Static and set only by attach. sendError and sendResult use it without a null check, so attach
   * must run before startL3vpn or any service signal.
   */
  public static Handler mHandler;
  
  @SuppressLint({"HandlerLeak"})
  private void sendError(String message)
  {
    // Also records the message as VpnManager's last error before posting, so the UI can read the
    // text.
    Message msg = new Message();
    msg.what = 2;
    msg.arg1 = -3;
    VpnManager.getInstance().setLastError(message);
    FileLogger.error(TAG, message);
    mHandler.sendMessage(msg);
  }
  
  @SuppressLint({"HandlerLeak"})
  private void sendResult(int result)
  {
    Message msg = new Message();
    msg.what = 2;
    msg.arg1 = result;
    FileLogger.info(TAG, "L3vpn send normal message. result: " + result);
    mHandler.sendMessage(msg);
  }
  
  private void startServiceThread()
  {
    new ServiceStartThread(this).start();
  }
  
  public void attach(Activity activity, Handler uiHandler)
  {
    this.mActivity = activity;
    mHandler = uiHandler;
  }
  
  public static Activity getActivity(L3vpnManager manager)
  {
    return manager.mActivity;
  }

  public static L3vpnManager getInstance()
  {
    if (instance == null) {
      instance = new L3vpnManager();
    }
    return instance;
  }

  public static String getTag()
  {
    return TAG;
  }

  public static void quit()
  {
    instance = null;
  }
  
  public void startL3vpn()
  {
    SvpnServiceManager serviceManager = SvpnServiceManager.getInstance();
    serviceManager.d(this.handler);
    // When vV is false, only an error is posted and nothing is started.
    if (serviceManager.vV())
    {
      Intent intent = serviceManager.prepare(this.mActivity);
      // A null intent from prepare means no consent screen is needed. Otherwise the activity
      // receives the outcome with request code 1.
      if (intent == null) {
        startService();
      } else {
        this.mActivity.startActivityForResult(intent, 1);
      }
    }
    else
    {
      sendError("onL3vpn, can't support l3vpn");
    }
  }
  
  /**
   * Calls pc only when xV reports true, then always calls oc with the application context.
   */
  public void startService()
  {
    SvpnServiceManager serviceManager = SvpnServiceManager.getInstance();
    if (serviceManager.xV()) {
      serviceManager.pc(this.mActivity.getApplicationContext());
    }
    serviceManager.oc(this.mActivity.getApplicationContext());
  }

  public static void launchServiceThread(L3vpnManager manager)
  {
    manager.startServiceThread();
  }

  public static void postError(L3vpnManager manager, String message)
  {
    manager.sendError(message);
  }

  public static void postResult(L3vpnManager manager, int result)
  {
    manager.sendResult(result);
  }
}
