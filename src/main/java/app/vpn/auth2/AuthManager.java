/*
 * Drives VPN login and logout. Each login method packs its inputs into a Bundle, creates an
 * Authentication of a numbered type and runs it in an AuthTask. The finished Authentication goes
 * through processAuthResult to handleAuthStep, which loads configuration and then reports a state
 * to the UI or brings up the tunnel through L3vpnManager. AuthTask and CancelTask take turns on a
 * shared ConditionVariable and publish the Authentication they run in a field while they hold it.
 * Progress reaches the UI only as Messages on uiHandler, so attach must be called before any login
 * or logout.
 */
package app.vpn.auth2;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;

import app.auth.methods.HardIdAuthentication;
import app.config2.RemoteConfig;
import app.config2.ResourceConfig;
import app.config2.SettingsStore;
import portal.api.PortalApi;
import app.vpn.protocol.TimeQuery;
import vpn.log.FileLogger;
import com.sangfor.ssl.l3vpn.service.SvpnServiceManager;
import com.sangfor.ssl.service.auth.Authentication;
import com.sangfor.ssl.service.utils.network.HttpConnect;

public class AuthManager
{
  public static final int MODE_ALT = 1;
  public static final int MODE_DEFAULT = 0;
  /**
   * Log tag shared with the helper tasks through getTag.
   */
  public static final String TAG = "f";
  /**
   * Lazily created by getInstance. quit clears it, so the next getInstance builds a fresh manager
   * with reset flags.
   */
  public static AuthManager instance;
  /**
   * Appended to the global_host setting by LogoutTask to form the logout request URL.
   */
  public static final String LOGOUT_URL = "/por/logout.csp?rnd=0.123456";
  /**
   * Holds the Authentication of whichever background task currently owns lock, and is set back to
   * null when that task finishes; it is null while no task runs.
   */
  public Authentication authentication;
  public Activity mActivity = null;
  /**
   * Replaced by every runAuth call, so it only refers to the most recent AuthTask.
   */
  public AsyncTask<Bundle, Void, Authentication> authTask = null;
  public final int retryLimit = 3;
  /**
   * Created open. Each task body blocks until it is open, closes it while working and opens it
   * again at the end, so AuthTask and CancelTask bodies run one after another.
   */
  public ConditionVariable lock = null;
  public TimeQuery timeQuery = null;
  /**
   * The no-argument Handler constructor binds to the current thread's Looper, so the first
   * getInstance call must come from a thread that has one, such as the main thread.
   */
  public Handler timeQueryHandler = new AuthHandler(this);
  public Handler uiHandler = null;
  /**
   * Set true only after a successful relogin and set false after a first-login step;
   * ServiceHandler reads it to decide whether to report signal 11.
   */
  public boolean loggedIn = false;
  /**
   * Set by startCancelTask. CancelTask posts the relogin state only when this is still true on
   * success, and it clears the flag whether it succeeds or fails.
   */
  public boolean logoutPending = false;
  /**
   * -1 means no multi-step authentication is in progress. It is recorded on result 2 and reset by
   * CancelTask.onPreExecute, and startAuthByType only continues types 0 and 1 while it is not -1.
   */
  public int lastAuthType = -1;
  
  public AuthManager()
  {
    this.lock = new ConditionVariable(true);
    this.lastAuthType = -1;
  }
  
  /**
   * On first login the message is stored as the last error and state -1 is sent. On relogin only
   * status (1, 0) is posted and no error is recorded.
   */
  private void handleAuthFailure(String message, boolean relogin)
  {
    if (!relogin)
    {
      VpnManager.getInstance().setLastError(message);
      sendState(-1, -1);
      return;
    }
    postStatus(1, 0);
  }
  
  /**
   * Step 17 first loads configuration. If that fails, a first login shows an error, while a
   * relogin logs out with mode 1 and so ends with the logout state. After that, a first login
   * sends state 2 with the step number, and a relogin marks the manager logged in, starts the
   * tunnel and posts status (1, -1). For example, result 1 on first login gives handleAuthStep(17,
   * false), then loadConfig true, then sendState(2, 17).
   */
  private void handleAuthStep(int step, boolean relogin)
  {
    if (step == 17) {
      if (!relogin)
      {
        if (!loadConfig())
        {
          showError("Down load config failed.");
          return;
        }
      }
      else
      {
        if (!loadConfig())
        {
          logoutService(1);
          return;
        }
        // Only the relogin path refreshes the TWFID settings here and resets the TimeQuery logout
        // flag.
        switchTwfid();
        startTimeQuery();
      }
    }
    if (!relogin)
    {
      this.loggedIn = false;
      sendState(2, step);
      return;
    }
    this.loggedIn = true;
    // The tunnel is only brought up on API level 14 or later; on older devices a relogin just
    // posts the status.
    if (Build.VERSION.SDK_INT >= 14)
    {
      SvpnServiceManager serviceManager = SvpnServiceManager.getInstance();
      if (serviceManager.xV()) {
        serviceManager.pc(this.mActivity.getApplicationContext());
      }
      L3vpnManager.getInstance().startL3vpn();
    }
    postStatus(1, -1);
  }
  
  /**
   * Picks the next action when an authentication answers with result 2. Type 2 becomes
   * sendState(2, 2), type 3 does nothing, type 4 starts hard-ID authentication without skipping
   * the stage query, and an unknown type such as 9 reports "No support auth type. type: 9".
   */
  private void startAuthByType(int type)
  {
    switch (type)
    {
    case 0: 
      if (this.lastAuthType != -1) {
        handleAuthStep(0, false);
      }
      return;
    case 1: 
      if (this.lastAuthType != -1) {
        handleAuthStep(1, false);
      }
      return;
    case 2: 
      handleAuthStep(2, false);
      return;
    case 3: 
      return;
    case 4: 
      startHardIdAuth(false);
      return;
    default: 
      showError("No support auth type. type: " + type);
    }
  }
  
  /**
   * The logoutPending flag makes CancelTask post the relogin state (4, 17) on success.
   * retryPreAuth runs the same task without the flag, so it posts no relogin state.
   */
  public void startCancelTask()
  {
    this.logoutPending = true;
    new CancelTask().execute(new Void[0]);
  }
  
  /**
   * Turns a failed hard-ID authentication (type 4) into a new attempt with skipStageQuery true
   * instead of a failure report; any other type returns false so the caller reports the failure.
   */
  private boolean handleHardIdAuth(Authentication authentication)
  {
    if (4 == authentication.getAuthType())
    {
      startHardIdAuth(true);
      return true;
    }
    return false;
  }
  
  /**
   * Posts what 3 with the byte array as obj. Like postStatus and sendState, it silently drops the
   * message while uiHandler is null.
   */
  private void postHardId(byte[] bytes)
  {
    if (this.uiHandler == null) {
      return;
    }
    Message msg = Message.obtain();
    msg.what = 3;
    msg.obj = bytes;
    this.uiHandler.sendMessage(msg);
  }
  
  private void postLogoutMessage()
  {
    sendState(3, 17);
  }
  
  private void postReloginMessage()
  {
    sendState(4, 17);
  }
  
  /**
   * Posts what 4 with the status in arg1 and the detail in arg2.
   */
  private void postStatus(int status, int detail)
  {
    if (this.uiHandler == null) {
      return;
    }
    Message msg = Message.obtain();
    msg.what = 4;
    msg.arg1 = status;
    msg.arg2 = detail;
    this.uiHandler.sendMessage(msg);
  }
  
  /**
   * A type-4 result still in hard-ID stage 1 skips the result switch and goes to
   * processHardIdResult. Otherwise result -1 is a timeout error, 0 a failure or hard-ID retry, 1
   * success leading to step 17, and 2 a request for a further step of the type BV returns. Any
   * other result records an error and starts the cancel task.
   */
  private void processAuthResult(Authentication authentication, boolean relogin)
  {
    if (authentication.getAuthType() == 4)
    {
      HardIdAuthentication hardIdAuth = (HardIdAuthentication)authentication;
      if (hardIdAuth.getHidStage() == 1)
      {
        processHardIdResult(hardIdAuth);
        return;
      }
    }
    switch (authentication.getResult())
    {
    case -1: 
      showError("Auth getResult Network error (timeout). authType: " + authentication.getAuthType());
      return;
    case 0: 
      if (!handleHardIdAuth(authentication)) {
        handleAuthFailure("Auth getResult failed. authType: " + authentication.getAuthType() + " msg: " + authentication.getMessage(), relogin);
      }
      return;
    case 1: 
      handleAuthStep(17, relogin);
      return;
    case 2: 
      // Recorded before dispatch so startAuthByType sees a value other than -1 when the type
      // itself is not -1.
      this.lastAuthType = authentication.getAuthType();
      authentication.BV();
      startAuthByType(authentication.BV());
      return;
    default: 
      VpnManager.getInstance().setLastError("have no result." + authentication.getResult());
      startCancelTask();
    }
  }
  
  private void reportRegetFailed()
  {
    VpnManager.getInstance().setLastError("Reget Sms Code failed.");
    sendState(-1, 3);
  }
  
  /**
   * Posts what 1 with the state in arg1 and the detail in arg2. Most outcomes of authentication
   * and logout reach the UI through this message.
   */
  private void sendState(int state, int detail)
  {
    if (this.uiHandler == null) {
      return;
    }
    Message msg = Message.obtain();
    msg.what = 1;
    msg.arg1 = state;
    msg.arg2 = detail;
    this.uiHandler.sendMessage(msg);
  }
  
  private void showError(String message)
  {
    VpnManager.getInstance().setLastError(message);
    sendState(-1, -1);
  }
  
  /**
   * These static bridges let AuthHandler, LogoutTask, PreAuthTask and the inner tasks reach
   * private members and fields.
   */
  public static void setAuthentication(AuthManager manager, Authentication authentication)
  {
    manager.authentication = authentication;
  }

  public static void onRegetSmsFailed(AuthManager manager)
  {
    manager.reportRegetFailed();
  }

  public static Activity getActivity(AuthManager manager)
  {
    return manager.mActivity;
  }

  public static void performLogout(AuthManager manager)
  {
    manager.doLogout();
  }

  public static String getTag()
  {
    return TAG;
  }

  public static void triggerLogout(AuthManager manager)
  {
    manager.postLogoutMessage();
  }

  public static Handler getUiHandler(AuthManager manager)
  {
    return manager.uiHandler;
  }

  public static ConditionVariable getLock(AuthManager manager)
  {
    return manager.lock;
  }

  public static void quit()
  {
    instance = null;
  }
  
  /**
   * Marks the session as logged out in the settings and disables the three config stores;
   * resetSessionFlags clears and re-enables them for a new session. The debug line is only written
   * when the log level is at most 1.
   */
  private void doLogout()
  {
    FileLogger.touch();
    if (1 >= FileLogger.logLevel) {
      FileLogger.debug(TAG, "call logout method.");
    }
    SettingsStore.getInstance().setSetting("twfid.logout", true);
    RemoteConfig.enabled = false;
    ResourceConfig.enabled = false;
    SettingsStore.enabled = false;
  }

  /**
   * Each call builds a new AuthTask. Concurrent tasks still run their bodies one at a time because
   * each waits on lock.
   */
  private void runAuth(Authentication authentication, Bundle bundle)
  {
    this.authTask = new AuthTask(authentication);
    this.authTask.execute(new Bundle[] { bundle });
  }

  public static void handleAuthResult(AuthManager manager, Authentication authentication, boolean relogin)
  {
    manager.processAuthResult(authentication, relogin);
  }

  public static void processAuthStep(AuthManager manager, int step, boolean relogin)
  {
    manager.handleAuthStep(step, relogin);
  }
  
  public static synchronized AuthManager getInstance()
  {
    if (instance == null) {
      instance = new AuthManager();
    }
    return instance;
  }

  public static Authentication getAuthentication(AuthManager manager)
  {
    return manager.authentication;
  }

  public static void setLogoutPending(AuthManager manager, boolean pending)
  {
    manager.logoutPending = pending;
  }

  public static boolean isLogoutPending(AuthManager manager)
  {
    return manager.logoutPending;
  }

  public static void setLastAuthType(AuthManager manager, int authType)
  {
    manager.lastAuthType = authType;
  }

  public static void triggerRelogin(AuthManager manager)
  {
    manager.postReloginMessage();
  }

  public static void postHardIdBytes(AuthManager manager, byte[] bytes)
  {
    manager.postHardId(bytes);
  }

  public static void postState(AuthManager manager, int state, int detail)
  {
    manager.sendState(state, detail);
  }

  public static void reportError(AuthManager manager, String message)
  {
    manager.showError(message);
  }
  
  /**
   * Reads hard-ID collection results. With skipStageQuery set, only status 9 continues to step 17,
   * statuses -1 to 8 report a cancel, and other values are only logged. Without it, 9 and 0 to 3
   * continue, -1, 4 and 5 report a cancel, and values such as 6 are only logged. For example,
   * status 2 continues without the skip but reports a cancel with it.
   */
  private void processHardIdResult(HardIdAuthentication auth)
  {
    FileLogger.info(TAG, "Collect Hard ID.");
    int status;
    if (auth.isSkipStageQuery())
    {
      status = auth.getResult();
      switch (status)
      {
      case -1: 
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
      case 6: 
      case 7: 
      case 8: 
        showError("processHardIdCollectResult cancel. status:" + status);
        return;
      case 9: 
        handleAuthStep(17, false);
        return;
      default: 
        FileLogger.warn(TAG, "processHardIdCollectResult unknown status.");
        return;
      }
    }
    status = auth.getResult();
    if (status != 9) {
      switch (status)
      {
      case -1: 
      case 4: 
      case 5: 
        showError("processHardIdCollectResult cancel. status:" + status);
        return;
      case 0: 
      case 1: 
      case 2: 
      case 3: 
        break;
      default: 
        FileLogger.warn(TAG, "processHardIdCollectResult unknown status.");
        return;
      }
    }
    handleAuthStep(17, false);
  }

  /**
   * Must be called before any login or logout, because logoutService and the tunnel start use
   * mActivity and every message to the UI goes to uiHandler.
   */
  public void attach(Activity activity, Handler uiHandler)
  {
    this.mActivity = activity;
    this.uiHandler = uiHandler;
  }

  /**
   * Routes TimeQuery messages to AuthHandler through timeQueryHandler.
   */
  public void bindTimeQuery()
  {
    FileLogger.touch();
    if (1 >= FileLogger.logLevel) {
      FileLogger.debug(TAG, "bindTimeQueryService.");
    }
    this.timeQuery = TimeQuery.getInstance();
    this.timeQuery.start2(this.timeQueryHandler);
  }

  public boolean isLoggedIn()
  {
    return this.loggedIn;
  }

  public void loginWithCert(String fileName, String certPasswd)
  {
    Bundle bundle = new Bundle();
    bundle.putString("fileName", fileName);
    bundle.putString("certPasswd", certPasswd);
    Authentication authentication = Authentication.create(0);
    runAuth(authentication, bundle);
  }

  public void loginWithChallenge(String challenge)
  {
    Bundle bundle = new Bundle();
    bundle.putString("challenge", challenge);
    Authentication authentication = Authentication.create(6);
    runAuth(authentication, bundle);
  }

  public void loginWithPassword(String userName, String password, String graphicChecksum)
  {
    Bundle bundle = new Bundle();
    bundle.putString("userName", userName);
    bundle.putString("password", password);
    bundle.putString("graphicChecksum", graphicChecksum);
    Authentication authentication = Authentication.create(1);
    runAuth(authentication, bundle);
  }

  /**
   * The empty check comes first, so "" reports "SmsCode is empty." while "12345" or "12a456"
   * reports "SmsCode is invalid."; only exactly six digits reach the task. A null code throws
   * NullPointerException at length().
   */
  public void loginWithSms(String smsCode)
  {
    if (smsCode.length() == 0)
    {
      showError("SmsCode is empty.");
      return;
    }
    if (!smsCode.matches("\\d{6}"))
    {
      showError("SmsCode is invalid.");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("smsCode", smsCode);
    Authentication authentication = Authentication.create(2);
    runAuth(authentication, bundle);
  }

  public void loginWithToken(String token)
  {
    Bundle bundle = new Bundle();
    bundle.putString("token", token);
    Authentication authentication = Authentication.create(7);
    runAuth(authentication, bundle);
  }
  
  /**
   * Stops the TimeQuery service by its action within this app's package, then runs LogoutTask.
   * Mode 1 takes the full logout path and every other mode, such as 3 from AuthHandler, only sends
   * the logout request. Finally the singleton's TimeQuery is stopped.
   */
  public void logoutService(int mode)
  {
    FileLogger.touch();
    if (1 >= FileLogger.logLevel) {
      FileLogger.debug(TAG, "svpn logout, isActive " + mode);
    }
    Intent intent = new Intent("com.sangfor.ssl.service.timeqry.TimeQryService").setPackage(this.mActivity.getPackageName());
    this.mActivity.getApplicationContext().stopService(intent);
    new LogoutTask(this, mode).execute(new Void[0]);
    getInstance().unBindTimeQueryService();
  }

  /**
   * Status (0, -1) is posted before the task starts. The relogin key makes AuthTask pass relogin
   * true on to processAuthResult.
   */
  public void reloginWithPassword(String userName, String password, String graphicChecksum)
  {
    postStatus(0, -1);
    Bundle bundle = new Bundle();
    bundle.putString("userName", userName);
    bundle.putString("password", password);
    bundle.putString("graphicChecksum", graphicChecksum);
    bundle.putBoolean("relogin", true);
    Authentication authentication = Authentication.create(1);
    runAuth(authentication, bundle);
  }

  public void resetSessionFlags()
  {
    RemoteConfig.reset();
    SettingsStore.reset();
    ResourceConfig.reset();
    RemoteConfig.enabled = true;
    SettingsStore.enabled = true;
    ResourceConfig.enabled = true;
  }

  public void retryPreAuth()
  {
    FileLogger.debug(TAG, "Pre-authentication result missing, requesting for a new one.");
    new CancelTask().execute(new Void[0]);
  }

  /**
   * Returns 1 at once; the collected bytes arrive later on uiHandler as a what 3 message.
   */
  public int runHardIdCollect()
  {
    new Thread(new HardIdTask(this)).start();
    return 1;
  }

  public void startHardIdAuth(boolean skipStageQuery)
  {
    // The empty Bundle has no relogin key, so Bundle.getBoolean yields false and the result is
    // handled as a first login.
    runAuth(new HardIdAuthentication(this.mActivity, skipStageQuery), new Bundle());
  }

  public void startPreAuth()
  {
    new PreAuthTask(this).execute(new Void[0]);
  }
  
  /**
   * Only resets the singleton TimeQuery's logout flag and does not bind the handler; bindTimeQuery
   * does that.
   */
  public void startTimeQuery()
  {
    this.timeQuery = TimeQuery.getInstance();
    this.timeQuery.resetLogoutFlag();
  }

  /**
   * Stores the current host as twfid.realLine and the value HttpConnect.ac returns for it as
   * twfid.twfid. It returns true whatever that value is, including null.
   */
  public boolean switchTwfid()
  {
    SettingsStore settings = SettingsStore.getInstance();
    String host = (String)settings.getGlobal("global_host");
    settings.setSetting("twfid.realLine", host);
    String twfid = new HttpConnect().ac(host, "TWFID");
    settings.setSetting("twfid.twfid", twfid);
    // the session id itself is not written to the log
    FileLogger.error(TAG, "switch twfid is " + (twfid == null ? "null" : "[hidden]"));
    return true;
  }
  
  /**
   * timeQuery stays null until bindTimeQuery or startTimeQuery has run, hence the check.
   */
  public void unBindTimeQueryService()
  {
    FileLogger.touch();
    if (1 >= FileLogger.logLevel) {
      FileLogger.debug(TAG, "unBindTimeQueryService.");
    }
    TimeQuery query = this.timeQuery;
    if (query != null) {
      query.stop();
    }
  }
  
  /**
   * Returns true only when the conf text loads into RemoteConfig section 3 and the record list
   * then loads into ResourceConfig. For example, a loaded conf with a null record list returns
   * false, and a first login then shows "Down load config failed." Whatever the outcome, the TWFID
   * settings are refreshed from the current host.
   */
  public boolean loadConfig()
  {
    Object conf = PortalApi.getInstance().getConf();
    boolean loaded = false;
    boolean confLoaded;
    if (conf != null) {
      confLoaded = RemoteConfig.getInstance().loadSection(3, (String)conf);
    } else {
      confLoaded = false;
    }
    if (confLoaded)
    {
      Object recordList = PortalApi.getInstance().getRecordList();
      if (recordList != null) {
        loaded = ResourceConfig.getInstance().load((String)recordList);
      }
    }
    else
    {
      FileLogger.warn(TAG, "Down load conf.csp fail.");
      loaded = confLoaded;
    }
    SettingsStore settings = SettingsStore.getInstance();
    String host = (String)settings.getGlobal("global_host");
    settings.setSetting("twfid.realLine", host);
    settings.setSetting("twfid.twfid", new HttpConnect().ac(host, "TWFID"));
    return loaded;
  }
  
  /**
   * Cancels the current session: it installs a type -1 Authentication, cancels it and returns the
   * Bundle from FV, all while holding lock. A null Bundle is reported as "preAuth error.".
   */
  private class CancelTask
    extends AsyncTask<Void, Void, Bundle>
  {
    public CancelTask() {}
    
    @Override
    public Bundle doInBackground(Void... params)
    {
      FileLogger.info(AuthManager.getTag(), "Cancel/Logout task executed.");
      AuthManager.getLock(AuthManager.this).block();
      AuthManager.getLock(AuthManager.this).close();
      FileLogger.info(AuthManager.getTag(), "Cancel/Logout task started.");
      AuthManager.setAuthentication(AuthManager.this, Authentication.create(-1));
      AuthManager.getAuthentication(AuthManager.this).cancel();
      Bundle result = AuthManager.getAuthentication(AuthManager.this).FV();
      FileLogger.info(AuthManager.getTag(), "Cancel/Logout done.");
      AuthManager.setAuthentication(AuthManager.this, null);
      AuthManager.getLock(AuthManager.this).open();
      return result;
    }
    
    @Override
    public void onPostExecute(Bundle result)
    {
      if (result == null)
      {
        AuthManager.reportError(AuthManager.this, "preAuth error.");
        AuthManager.setLogoutPending(AuthManager.this, false);
        return;
      }
      FileLogger.debug(AuthManager.getTag(), "Cancel/Logout task succeed.");
      if (AuthManager.isLogoutPending(AuthManager.this)) {
        AuthManager.triggerRelogin(AuthManager.this);
      }
      AuthManager.setLogoutPending(AuthManager.this, false);
    }
    
    @Override
    public void onPreExecute()
    {
      // Runs on the UI thread before the body, so any multi-step type in progress is forgotten
      // first.
      AuthManager.setLastAuthType(AuthManager.this, -1);
    }
  }
  
  /**
   * Runs one Authentication with the given Bundle while holding lock and hands the result to
   * processAuthResult together with the relogin flag read from the Bundle.
   */
  class AuthTask
    extends AsyncTask<Bundle, Void, Authentication>
  {
    public boolean relogin = false;
    public Authentication authentication;
    
    public AuthTask(Authentication authentication)
    {
      this.authentication = authentication;
    }
    
    public static Authentication getAuthentication(AuthTask task)
    {
      return task.authentication;
    }
    
    @Override
    public void onCancelled()
    {
      // When an AsyncTask is cancelled, onCancelled runs instead of onPostExecute, so a cancelled
      // login ends in the cancel task and never in processAuthResult.
      AuthManager.this.startCancelTask();
    }
    
    @Override
    public Authentication doInBackground(Bundle... params)
    {
      FileLogger.info(AuthManager.getTag(), "Authentication task executed.");
      AuthManager.getLock(AuthManager.this).block();
      AuthManager.getLock(AuthManager.this).close();
      FileLogger.debug(AuthManager.getTag(), String.format("Authentication task started. (type: %d)", Integer.valueOf(this.authentication.getAuthType())));
      AuthManager.setAuthentication(AuthManager.this, this.authentication);
      // A Bundle without the relogin key yields false.
      this.relogin = params[0].getBoolean("relogin");
      Thread worker = new AuthRunThread(this, params);
      worker.start();
      // poll the worker so a cancel request is noticed while it runs
      while (worker.isAlive() && !isCancelled())
      {
        try
        {
          worker.join(50L);
        }
        catch (InterruptedException ignored) {}
      }
      Authentication result;
      if (isCancelled())
      {
        FileLogger.info(AuthManager.getTag(), "Authentication cancelled.");
        result = null;
      }
      else
      {
        FileLogger.info(AuthManager.getTag(), "Authentication done.");
        result = this.authentication;
      }
      // The field is cleared and lock reopened before onPostExecute runs, so the next queued task
      // can start right away.
      AuthManager.setAuthentication(AuthManager.this, null);
      AuthManager.getLock(AuthManager.this).open();
      return result;
    }
    
    @Override
    public void onPostExecute(Authentication result)
    {
      AuthManager.handleAuthResult(AuthManager.this, result, this.relogin);
    }
    
    @Override
    public void onPreExecute() {}
  }
}
