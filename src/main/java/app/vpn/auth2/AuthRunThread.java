/*
 * Runs z with the first parameter Bundle on the owning AuthTask's Authentication in its own
 * thread, so the task can poll it for cancellation.
 */
package app.vpn.auth2;

import android.os.Bundle;

public class AuthRunThread
  extends Thread
{
  public final AuthManager.AuthTask owner;
  public final Bundle[] params;
  
  public AuthRunThread(AuthManager.AuthTask owner, Bundle[] params)
  {
    this.owner = owner;
    this.params = params;
  }
  
  @Override
  public void run()
  {
    AuthManager.AuthTask.getAuthentication(this.owner).z(this.params[0]);
  }
}
