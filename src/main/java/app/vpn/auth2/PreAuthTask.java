/*
 * Runs PreAuthentication.postSms in the background. Result 0 becomes handleAuthStep(2, false),
 * which sends state (2, 2); any other value reports "Reget Sms Code failed." with state (-1, 3).
 */
package app.vpn.auth2;

import android.os.AsyncTask;

import app.auth.methods.PreAuthentication;

public class PreAuthTask
  extends AsyncTask<Void, Void, Integer>
{
  public PreAuthentication checker = new PreAuthentication();
  public final AuthManager manager;
  
  public PreAuthTask(AuthManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public Integer doInBackground(Void... params)
  {
    return this.checker.postSms();
  }
  
  @Override
  public void onPostExecute(Integer result)
  {
    if (result.intValue() == 0) {
      AuthManager.processAuthStep(this.manager, 2, false);
    } else {
      AuthManager.onRegetSmsFailed(this.manager);
    }
  }
}
