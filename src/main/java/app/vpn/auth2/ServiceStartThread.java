/*
 * On a new thread started by ServiceHandler for signal 9, calls the service manager's pc with the
 * application context of L3vpnManager's activity.
 */
package app.vpn.auth2;

import com.sangfor.ssl.l3vpn.service.SvpnServiceManager;

public class ServiceStartThread
  extends Thread
{
  public final L3vpnManager manager;
  
  public ServiceStartThread(L3vpnManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public void run()
  {
    super.run();
    SvpnServiceManager.getInstance().pc(L3vpnManager.getActivity(this.manager).getApplicationContext());
  }
}
