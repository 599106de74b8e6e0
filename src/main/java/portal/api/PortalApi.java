/*
 * Sends requests to portal endpoints. It reads the host stored under the global host setting,
 * drops one trailing slash, appends a fixed path with its query string, and hands the URL, the
 * parameters, the upper-cased method and the remote cipher suite to HttpConnect. getConf and
 * getRecordList go through post with an empty parameter map. The caller gets HttpConnect's result,
 * or null when no host is stored or the call throws.
 */
package portal.api;

import com.sangfor.ssl.service.utils.network.HttpConnect;

import app.config2.RemoteConfig;
import app.config2.SettingsStore;

import java.util.HashMap;
import java.util.Map;

public class PortalApi {

  public final static String changePwdPath =
      "/por/changepwd.csp?cknote=0&type=cs";
  public final static String personalInfoPath =
      "/por/perssoinfo.csp?type=cs";
  public final static String changeSsoInfoPath =
      "/por/chgSsoInfo.csp?type=cs";
  public final static String recordListPath =
      "/por/rclist.csp?type=cs";
  public final static String confPath =
      "/por/conf.csp?type=cs";
  public final static String changeTelNumPath =
      "/por/changetelnum.csp?type=cs";
  public final static String changePwdWithNotePath =
      "/por/changepwd.csp?cknote=1&type=cs";

  public static PortalApi instance;

  private String getGlobalHost() {
    return (String) SettingsStore.getInstance()
        .getGlobal("global_host");
  }

  /**
   * Creates the shared instance on the first call; the class lock keeps two concurrent first calls
   * from creating two instances.
   */
  public static synchronized PortalApi getInstance() {
    if (instance == null) {
      instance = new PortalApi();
    }
    return instance;
  }

  public Object getConf() {
    return post(confPath, new HashMap<String, String>());
  }

  public Object getRecordList() {
    return post(recordListPath, new HashMap<String, String>());
  }

  public Object request(final String path, final Map<String, String> params,
      final String method) {
    String host = getGlobalHost();
    if (host == null) {
      // host is null here, so the caller gets null without any request being made.
      return host;
    }
    if (host.lastIndexOf("/") == host.length() - 1) {
      host = host.substring(0, host.length() - 1);
    }
    host = host + path;
    String cipherSuite = RemoteConfig.getInstance().getCipherSuite();
    try {
      return new HttpConnect().a(
          host,
          params,
          method.toUpperCase(),
          cipherSuite);
    } catch(Exception e) {
      // Any failure in the request is reported to the caller only as null, the same value as a
      // missing host.
      return null;
    }
  }

  public Object post(final String path, final Map<String, String> params) {
    return request(path, params, "POST");
  }

}
