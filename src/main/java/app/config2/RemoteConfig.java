/*
 * Holds the server-sent configuration in three maps (module, auth, conf), each filled by
 * loadSection from JSON text, and answers typed queries about clipboard mapping, cipher suites,
 * the SSL context, device type and session reuse. Every query goes through getValue, which picks a
 * map by section number and, for the conf section, walks dotted keys through nested maps. Checks
 * that depend on the server version read "Version" from the module map and cache the Common.Dn
 * result per version string, so the module section should be loaded before them. The session id
 * and real line come from SettingsStore's twfid values, not from these maps. getInstance hands out
 * one shared instance, and reset replaces it.
 */
package app.config2;

import android.annotation.SuppressLint;

import com.sangfor.ssl.service.utils.Common;

import app.parser.JsonParser;
import vpn.log.FileLogger;
import app.crypto.util.HexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {
    public static final String TAG = "e";

    /**
     * Section selectors for getValue and loadSection; any other number makes getValue return null
     * and loadSection return false.
     */
    public static final int SECTION_MODULE = 1;
    public static final int SECTION_AUTH = 2;
    public static final int SECTION_CONF = 3;

    /**
     * Bit flags tested against the integer in the conf key RemoteApp.MapClipboard; for example a
     * value of 7 sets all three.
     */
    public static final int CLIPBOARD_TO_REMOTE = 1;
    public static final int CLIPBOARD_FROM_REMOTE = 2;
    public static final int CLIPBOARD_FILE = 4;

    /**
     * loadSection replaces each section map wholesale and puts an empty map in its place when
     * parsing fails, so after any load attempt the getters see a map, not null.
     */
    public HashMap<String, Object> authConfig = new HashMap<String, Object>();
    public HashMap<String, Object> confConfig = new HashMap<String, Object>();
    public HashMap<String, Object> moduleConfig = new HashMap<String, Object>();
    /**
     * Cached result of getDeviceType; 0 means not computed yet, and every computed value is 2, 3
     * or SettingsStore.STATE_ON, so it is computed only once per instance.
     */
    public int deviceType;

    public static boolean enabled = true;
    
    /**
     * Swaps in a fresh, empty instance; callers that kept the old reference still see the old
     * maps.
     */
    public static synchronized void reset() {
        instance = new RemoteConfig();
    }

    /**
     * Lazily creates the shared instance; synchronized so that concurrent first calls get the same
     * object.
     */
    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }

        return instance;
    }

    /**
     * An absent key, or a conf path that breaks off partway, gives the default; a stored value of
     * another type is still returned as is.
     */
    public Object getValueOrDefault(int which, String key, Object defaultValue) {
        Object value = getValue(which, key);
        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Falls back to the default both when the key is missing and when the value is not a String,
     * for example when a nested map sits under that key.
     */
    public String getStringValue(int which, String key, String defaultValue) {
        Object v = getValueOrDefault(which, key, defaultValue);
        if (!(v instanceof String)) {
            v = defaultValue;
        }

        return (String) v;
    }

    /**
     * Decides by server version code: below 2, mapping is always allowed; below 5, only the
     * to-remote bit is needed; from 5 on, both the to-remote and file bits must be set. Example:
     * MapClipboard "1" is allowed at code 4 but not at code 5, while "5" is allowed at both.
     */
    public boolean isClipboardAllowed() {
        int versionCode = getVersionCode();
        if (versionCode < 2) {
            return true;
        }

        // A missing key yields null, which Integer.parseInt rejects with NumberFormatException, so
        // it ends in the false branch below.
        String valStr = (String) getValue(SECTION_CONF, "RemoteApp.MapClipboard");
        int val;

        try {
            val = Integer.parseInt(valStr);
        } catch (NumberFormatException e) {
            FileLogger.warn(TAG, "Invalid clipboard configuration: " + valStr);
            return false;
        }

        if (versionCode < 5) {
            return (val & CLIPBOARD_TO_REMOTE) != 0;
        }

        return ((val & CLIPBOARD_TO_REMOTE) != 0) && ((val & CLIPBOARD_FILE) != 0);
    }

    @SuppressLint("NewApi")
    public String getCipherSuite() {
        // SSLCipherSuite in the auth section is expected to be a map, and only its "EC" entry is
        // used; a non-map value, a missing entry or an empty string all fall back to AES128-SHA.
        Object v = getValue(SECTION_AUTH, "SSLCipherSuite");
        String cipher = null;

        if (v instanceof Map) {
            cipher = (String) ((Map) v).get("EC");
        }

        if (cipher == null || cipher.isEmpty()) {
            return "AES128-SHA";
        }

        return cipher;
    }

    /**
     * Looks up one entry of the conf map SSLEigenvalue; returns null when the conf value is absent
     * or not a map.
     */
    public String getEigenvalue(String key) {
        Object v = getValue(SECTION_CONF, "SSLEigenvalue");
        if(v == null) {
            return null;
        }

        if(v instanceof Map) {
            return (String) ((Map) v).get(key);
        }

        return null;
    }

    /**
     * Same lookup as getEigenvalue but on the conf section's SSLCipherSuite, unlike
     * getCipherSuite, which reads the auth section.
     */
    public String getCipherSuiteFor(String key) {
        Object v = getValue(SECTION_CONF, "SSLCipherSuite");
        if(v == null) {
            return null;
        }

        if(v instanceof Map) {
            return (String) ((Map) v).get(key);
        }

        return null;
    }

    /**
     * Memoizes Common.Dn per version string in versionCodeCache, so a different Version after
     * reloading the module section gets its own entry; a null version is a valid HashMap key and
     * is cached too.
     */
    public int getVersionCode() {
        String version = getVersion();
        if(versionCodeCache.containsKey(version)) {
            return versionCodeCache.get(version);
        } else {
            int versionCode = Common.Dn(version);
            versionCodeCache.put(version, versionCode);
            return versionCode;
        }
    }

    /**
     * Reads straight from the Android module entry chosen by findAndroidModule; null when the key
     * is absent.
     */
    public String getVersion() {
        return (String) moduleConfig.get("Version");
    }

    public String getBugReport() {
        return (String) moduleConfig.get("BugReport");
    }


    /**
     * Central lookup behind all getters; a null key returns null for every section.
     */
    public Object getValue(int which, String key) {
        if(key == null) {
            return null;
        }

        Object value = null;

        switch (which) {
            case SECTION_MODULE:
                if (moduleConfig != null) {
                    value = moduleConfig.get(key);
                }
                break;
            case SECTION_AUTH:
                if (authConfig != null) {
                    value = authConfig.get(key);
                }
                break;
            case SECTION_CONF:
                // The walk starts at the conf map itself, so a blank key returns the whole map.
                value = confConfig;
                if(value == null) {
                    break;
                }

                // dotted keys walk down the nested maps
                if(!key.trim().equals("")) {
                    // Example: "RemoteApp.MapClipboard" splits into two parts and reads
                    // confConfig.get("RemoteApp").get("MapClipboard"); a missing "RemoteApp" stops
                    // the walk with null.
                    String[] section = key.split("\\.");
                    for(int i=0; i < section.length; ++i) {
                        if(!(value instanceof Map))
                            break;

                        value = ((Map) value).get(section[i]);
                        if(value == null)
                            break;
                    }
                }

                break;
            default:
                break;
        }

        return value;
    }

    /**
     * True only when the module map exists and holds nothing, which is the state after
     * construction or after a failed module load.
     */
    public boolean isEmpty() {
        return (moduleConfig != null) && (moduleConfig.size() == 0);
    }

    /**
     * Compares the dotted Version numerically by major and minor part: "7.0" and "6.2.1" pass, "6"
     * and "5.9" do not, and a missing version gives false.
     */
    public boolean isVersionAtLeast6_2() {
        String version = getVersion();
        if (version == null) {
            return false;
        }
        String[] parts = version.split("\\.");

        //convert part version to int
        int majorVersionInt = Integer.valueOf(parts[0]);
        if (majorVersionInt < 6) {
            return false;
        } else if (majorVersionInt == 6) {
            return parts.length > 1 && Integer.valueOf(parts[1]) >= 2;
        }

        return true;
    }

    /**
     * Checks the device's Android API level, not the server version.
     */
    public boolean isIcsOrLater() {
        int MIN_VERSION = android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;

        int version = android.os.Build.VERSION.SDK_INT;
        if (version < MIN_VERSION) {
            return false;
        }

        return true;
    }

    /**
     * Needs server version code 5 or more and both direction bits set; for example MapClipboard
     * "3" returns true, while "1" or "5" returns false.
     */
    public boolean isClipboardBothWays() {
        if (getVersionCode() < 5) {
            return false;
        }

        String valStr = (String) getValue(SECTION_CONF, "RemoteApp.MapClipboard");
        int val = 0;

        try {
            val = Integer.parseInt(valStr);
        } catch (NumberFormatException e) {
            FileLogger.warn(TAG, "Invalid clipboard configuration: " + valStr);
            return false;
        }

        return ((val & CLIPBOARD_TO_REMOTE) != 0) && ((val & CLIPBOARD_FROM_REMOTE) != 0);
    }

    @SuppressLint("NewApi")
    public int getDeviceType() {
        // Maps the auth DeviceType case-insensitively: "VSP" gives 2 and "vdi" gives 3, while a
        // missing value, an empty string or any other text gives SettingsStore.STATE_ON (1).
        if (deviceType == 0) {
            String deviceTypeStr = (String) getValue(SECTION_AUTH, "DeviceType");
            if (deviceTypeStr == null || deviceTypeStr.isEmpty()) {
                deviceType = SettingsStore.STATE_ON;
            } else {
                deviceTypeStr = deviceTypeStr.toLowerCase();
                if (deviceTypeStr.equals("vsp")) {
                    deviceType = 2;
                } else if (deviceTypeStr.equals("vdi")) {
                    deviceType = 3;
                } else {
                    deviceType = SettingsStore.STATE_ON;
                }
            }
        }

        return deviceType;
    }

    /**
     * Treats a missing or whitespace-only Other.sslctx as absent and returns null; otherwise
     * returns the raw string untrimmed.
     */
    public String getSslCtx() {
        String sslctx = (String) getValue(SECTION_CONF, "Other.sslctx");
        // Logs only whether the value exists, not the value itself.
        FileLogger.debug("setting","sslContext present:" + (sslctx != null));
        if (sslctx == null || sslctx.trim().length() == 0) {
            return null;
        } else {
            return sslctx;
        }
    }

    public byte[] getSslContextKey() {
        String sslctx = (String) getValue(SECTION_CONF, "Other.sslctx");
        FileLogger.debug("setting","sslContext present:" + (sslctx != null));
        if (sslctx == null || sslctx.trim().length() == 0) {
            return null;
        } else {
            byte[] sslContext = HexUtils.hexStringToByteArray(sslctx);
            // Example: if the decoded array has 24 bytes, copying starts at index 8 and fills all
            // 16 key bytes; the destination offset bytesKey.length - 16 is always 0.
            byte[] bytesKey = new byte[16];
            // the key is the last 16 bytes of the decoded context
            System.arraycopy(sslContext, sslContext.length - bytesKey.length, bytesKey, bytesKey.length - 16, 16);
            return bytesKey;
        }
    }

    /**
     * Only the string "1" (ON) counts as a public user; a missing value gives false.
     */
    public boolean isPubUser(){
        String ispubUser = (String)getValue(SECTION_CONF,"Other.isPubUser");
        if(ispubUser == null){
            return false;
        }
        return ispubUser.equalsIgnoreCase(ON);
    }

    /**
     * Returns 0 unless Other.isPubUser, RemoteApp.account_policy and RemoteApp.session_keeptime
     * are all present, the user is not public ("1") and the policy is not "0". Example: isPubUser
     * "0", account_policy "1" and keeptime "300" give 300; a non-numeric keeptime is logged and
     * also gives 0.
     */
    public long getSessionKeepTime(){
        String ispubUser = (String)getValue(SECTION_CONF,"Other.isPubUser");
        String account_policy = (String)getValue(SECTION_CONF,"RemoteApp.account_policy");
        String session_keeptimeStr = (String)getValue(SECTION_CONF, "RemoteApp.session_keeptime");
        if(ispubUser == null || account_policy == null || session_keeptimeStr == null
                || ispubUser.equals(ON)
                || account_policy.equals(OFF) ) {
            return 0;
        } else {
            try{
                return Long.parseLong(session_keeptimeStr);
            } catch (NumberFormatException ex) {
                FileLogger.error(TAG,ex.getMessage());
            }
        }
        return 0;
    }

    /**
     * Reuse defaults to true when RemoteApp.rapp_resuse is absent; once the key is present, only
     * "1" enables it.
     */
    public boolean isRappReuse(){
        String isRappReuse = (String) getValue(SECTION_CONF,"RemoteApp.rapp_resuse");
        if(isRappReuse == null) {
            return true;
        }
        FileLogger.debug(TAG,"rapp_reuse = "+isRappReuse);
        return isRappReuse.equals(ON);
    }

    /**
     * Reads twfid.twfid from SettingsStore's twfid section, which does not depend on the global
     * URL.
     */
    public String getSessionId() {
        return (String) SettingsStore.getInstance().get(SettingsStore.KEY_TWFID_ID);
    }

    /**
     * Splits the stored real line into a host and an optional port, defaulting the port to 443.
     * Example: if the text after the prefix is "gw:8443", the result is host "gw" and port 8443;
     * "gw" alone gives port 443; a line that is blank after the prefix gives null.
     */
    public HostAddress parseRealLine() {
        String realLine = (String) SettingsStore.getInstance().get(SettingsStore.KEY_TWFID_REAL_LINE);
        if (realLine == null) {
            return null;
        }

        // skip the 8-character prefix before "host[:port]"
        String hostStr = realLine.substring(8).trim();
        if (hostStr.equals("")) {
            return null;
        }

        String array[] = hostStr.split(":");
        int port = 443;
        if (array.length > 1) {
            port = Integer.parseInt(array[1]);
        }

        String host = array[0];

        return new HostAddress(host, port);

    }

    public static RemoteConfig instance = null;
    /**
     * Maps a version string to its Common.Dn result and is filled by getVersionCode; it lives in
     * the instance, so reset starts it empty.
     */
    public HashMap<String, Integer> versionCodeCache = new HashMap<>();

    /**
     * Parses the whole JSON text and returns the top-level object named by section ("Auth" or
     * "Conf" in loadSection); empty text, a failed parse or a missing section all give null.
     */
    private HashMap<String, Object> parseSection(String content, String section) {
        if (content == null || content.equals("")) {
            return null;
        }

        Map<String, Object> map = JsonParser.parse(content);
        if (map == null) {
            return null;
        }

        Object v = null;
        try {
            v = map.get(section);
        } catch (Exception e) {
            return null;
        }

        if (v == null) {
            return null;
        }

        return (HashMap<String, Object>) v;
    }

    /**
     * Navigates Modules, then its Module list, and returns the first list element whose ModuleName
     * is "Android Phone"; a missing level or no match gives null.
     */
    private HashMap<String, Object> findAndroidModule(String content) {
        if (content == null || content.equals("")) {
            return null;
        }

        Map<String, Object> map = JsonParser.parse(content);
        if (map == null) {
            return null;
        }

        HashMap<String, Object> modules = (HashMap<String, Object>) map.get("Modules");
        if (modules == null) {
            return null;
        }

        ArrayList<HashMap<String, Object>> module =
                (ArrayList<HashMap<String, Object>>) modules.get("Module");
        if (module == null) {
            return null;
        }

        for (HashMap<String, Object> m : module) {
            if ("Android Phone".equals((String) m.get("ModuleName"))) {
                return m;
            }
        }

        return null;
    }

    /**
     * Parses content into the chosen section and reports success. Null content returns false and
     * leaves the current map untouched; a failed parse replaces the map with an empty one,
     * discarding earlier data. Load the module section before version-dependent checks such as
     * isClipboardAllowed.
     */
    public boolean loadSection(int section, String content) {
        if (content == null) {
            return false;
        }

        switch (section) {
            case SECTION_AUTH:
                authConfig = parseSection(content, "Auth");
                if (authConfig == null) {
                    authConfig = new HashMap<String, Object>();
                    return false;
                }
                break;
            case SECTION_MODULE:
                moduleConfig = findAndroidModule(content);
                if (moduleConfig == null) {
                    moduleConfig = new HashMap<String, Object>();
                    return false;
                }
                break;
            case SECTION_CONF:
                confConfig = parseSection(content, "Conf");
                if (confConfig == null) {
                    confConfig = new HashMap<>();
                    return false;
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Plain host and port pair returned by parseRealLine.
     */
    public static class HostAddress {
        public String host;
        public int port;

        public HostAddress(String host, int port) {
            this.host = host;
            this.port = port;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }

    /**
     * Compared with String values from the conf map, so flags are expected as the text "0" or "1".
     */
    public static String OFF = "0";
    public static String ON = "1";
}
