/*
 * Runs on a thread started by runHardIdCollect. It fetches a rand code through a type 1
 * Authentication used as CollectAuthentication and posts the bytes to AuthManager's UI handler.
 */
package app.vpn.auth2;

import com.sangfor.ssl.service.auth.Authentication;

import app.auth.methods.CollectAuthentication;

public class HardIdTask
  implements Runnable
{
  public final AuthManager manager;
  
  public HardIdTask(AuthManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public void run()
  {
    byte[] bytes = ((CollectAuthentication)Authentication.create(1)).fetchRandCode();
    AuthManager.postHardIdBytes(this.manager, bytes);
  }
}
