/*
 * Turns signals from the tunnel service manager into L3vpnManager reports. Signals 0 and 1 are
 * errors, signal 9 starts ServiceStartThread and also reports the device as unsupported, signal 11
 * reports result 5 only while not logged in, and signal 12 is ignored.
 */
package app.vpn.auth2;

import android.os.Handler;
import android.os.Message;

import vpn.log.FileLogger;

public class ServiceHandler
  extends Handler
{
  public final L3vpnManager manager;
  
  public ServiceHandler(L3vpnManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    case 0: 
      L3vpnManager.postError(this.manager, "Init SvpnService failed!");
      return;
    case 1: 
      L3vpnManager.postError(this.manager, "Start SvpnService failed!");
      return;
    case 9: 
      L3vpnManager.launchServiceThread(this.manager);
      L3vpnManager.postError(this.manager, "Device Not support service!");
      return;
    case 11: 
      if (!AuthManager.getInstance().isLoggedIn()) {
        L3vpnManager.postResult(this.manager, 5);
      }
      return;
    case 12: 
      return;
    default: 
      FileLogger.info(L3vpnManager.getTag(), "Ignore invalid signal!");
    }
  }
}
