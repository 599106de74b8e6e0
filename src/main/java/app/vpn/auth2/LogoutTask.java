/*
 * Sends the logout POST to global_host plus LOGOUT_URL on a background thread. Mode 1 first calls
 * pc when the service manager's xV reports true on API 14 or later, then runs AuthManager's local
 * logout and sends state (3, 17). Any other mode only posts what 6 to the UI handler.
 */
package app.vpn.auth2;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;

import app.config2.RemoteConfig;
import app.config2.SettingsStore;
import vpn.log.FileLogger;
import com.sangfor.ssl.l3vpn.service.SvpnServiceManager;
import com.sangfor.ssl.service.utils.network.HttpConnect;

public class LogoutTask
  extends AsyncTask<Void, Void, Integer>
{
  public final AuthManager manager;
  public final int mode;
  /**
   * Built when the task is constructed, from the global_host setting at that moment.
   */
  public String url = (String)SettingsStore.getInstance().getGlobal("global_host") + AuthManager.LOGOUT_URL;
  
  public LogoutTask(AuthManager manager, int mode)
  {
    this.manager = manager;
    this.mode = mode;
  }
  
  private void logoutOnly()
  {
    String cipherSuite = RemoteConfig.getInstance().getCipherSuite();
    HttpConnect http = new HttpConnect();
    try
    {
      // A failed request is only logged at log level 3 or lower, and the follow-up messages are
      // still sent.
      http.a(this.url, null, "POST", cipherSuite);
    }
    catch (Exception e)
    {
      if (3 >= FileLogger.logLevel) {
        FileLogger.warn(AuthManager.getTag(), String.format("request service exception:%s", this.url));
      }
    }
    if (AuthManager.getUiHandler(this.manager) != null)
    {
      Message msg = Message.obtain();
      msg.what = 6;
      AuthManager.getUiHandler(this.manager).sendMessage(msg);
    }
  }
  
  private void logoutWithService()
  {
    if (Build.VERSION.SDK_INT >= 14)
    {
      SvpnServiceManager serviceManager = SvpnServiceManager.getInstance();
      if (serviceManager.xV()) {
        // Reaches the activity through AuthManager, so attach must have run there.
        serviceManager.pc(AuthManager.getActivity(this.manager).getApplicationContext());
      }
    }
    String cipherSuite = RemoteConfig.getInstance().getCipherSuite();
    HttpConnect http = new HttpConnect();
    try
    {
      http.a(this.url, null, "POST", cipherSuite);
    }
    catch (Exception e)
    {
      if (3 >= FileLogger.logLevel) {
        FileLogger.warn(AuthManager.getTag(), String.format("request service exception:%s", this.url));
      }
    }
    AuthManager.performLogout(this.manager);
    AuthManager.triggerLogout(this.manager);
  }
  
  @Override
  public Integer doInBackground(Void... params)
  {
    if (this.mode == 1) {
      logoutWithService();
    } else {
      logoutOnly();
    }
    // The result is always null.
    return null;
  }
}
