/*
 * Turns messages from the time-query component (wired in by AuthManager.bindTimeQuery) into
 * AuthManager actions. Only what 1 is handled: arg1 1 logs out with mode 3, while arg1 3 and 4
 * forward states 12 and 13 to the UI handler.
 */
package app.vpn.auth2;

import android.os.Handler;
import android.os.Message;

public class AuthHandler
  extends Handler
{
  public final AuthManager manager;
  
  public AuthHandler(AuthManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public void handleMessage(Message msg)
  {
    super.handleMessage(msg);
    if (msg.what != 1) {
      return;
    }
    switch (msg.arg1)
    {
    case 1: 
      this.manager.logoutService(3);
      return;
    case 3: 
      AuthManager.postState(this.manager, 12, 17);
      return;
    case 4: 
      AuthManager.postState(this.manager, 13, 17);
      return;
    default: 
      return;
    }
  }
}
