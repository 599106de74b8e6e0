/*
 * Stores client settings as nested JSONObjects addressed by dotted keys, alongside an in-memory
 * map of global values. The first key segment picks the root: "settings" resolves to the
 * settingsJson entry named by the global URL, so putGlobal(KEY_GLOBAL_URL, ...) must come before
 * any settings.* read or write, and "twfid" resolves to twfidJson. The remaining segments walk, or
 * when writing create, nested objects. setSetting keeps at most ten server entries by evicting the
 * one with the oldest lastLoginTime, and getRecentUrls lists the entry keys ordered by that time.
 * JSON reads and writes lock on the class object, while putGlobal and getGlobal take no lock.
 */
package app.config2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vpn.log.FileLogger;

public class SettingsStore {
    public static final int LIMIT_1 = 1;
    public static final int LIMIT_2 = 2;
    public static final int LIMIT_16 = 16;
    /**
     * LIMIT_10 caps how many server entries settingsJson holds; setSetting enforces it.
     */
    public static final int LIMIT_10 = 10;

    // "settings.*" values are kept per server, in settingsJson under the current global URL;
    // "twfid.*" values are kept in twfidJson.

    public static final String FILE_SETTINGS_JSON    = "settings.json";
    public static final String FILE_TWFID_JSON       = "twfid.json";
    public static final String FILE_DESKTOP_JSON     = "desktop.json";

    /**
     * Each server object in settingsJson also carries its lastLoginTime, which eviction and
     * getRecentUrls read; globalSettings holds values such as the current global URL and may be
     * set to null, which putGlobal repairs.
     */
    public JSONObject settingsJson = new JSONObject();
    public JSONObject twfidJson = new JSONObject();
    public HashMap<String, Object> globalSettings = new HashMap<String, Object>();
    /**
     * Shared instance from getInstance; reset replaces it with an empty store.
     */
    public static SettingsStore instance;

    public static final String KEY_PSW_STRATEGY_CODE		= "psw_strategy_code";

    /** 上次登录的用户名 */
    public static final String KEY_LAST_USERNAME	        = "last_username";
    public static final String KEY_CUR_STATE				= "cur_state";
    public static final String KEY_TIMEQRY_UPDATE			= "timeqry_update";
    public static final String KEY_CONTROL_MODEL			= "controlModel";
    public static final String KEY_AUTO_RESOLUTION         = "autoResolution";
    public static final String KEY_NEED_SHOW_PSW_STRATEGY	= "need_show_psw_strategy";
    public static final String KEY_PPTP_ENABLE				= "pptp_enable";

    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int OPT_VALUE_0 = 0;
    public static final int OPT_VALUE_1 = 1;
    public static final int OPT_VALUE_2 = 2;



    //------------------------START OF SETTINGS------------------------------------------
    //common settings
    public static final String KEY_HOST_NAME            = "hostName";
    /**
     * Keys without a dot, such as host or global_url, are rejected by get and setSetting;
     * KEY_GLOBAL_URL is read through getGlobal.
     */
    public static final String KEY_HOST                 = "host";
    public static final String KEY_DOMAIN               = "domain";
    public static final String KEY_PORT                 = "port";
    public static final String KEY_GLOBAL_HOST          = "global_host";
    public static final String KEY_GLOBAL_URL           = "global_url";
    public static final String KEY_DEFAULT_HOST         = "defaultHost";
    public static final String KEY_AUTO_LOGIN           = "settings.autoLogin";
    public static final String KEY_USER                 = "user";
    public static final String KEY_PASS                 = "pass";
    public static final String KEY_CERT_NAME            = "settings.certName";
    public static final String KEY_START_AUTH           = "settings.startAuth";
    public static final String KEY_WIDTH                = "width";
    public static final String KEY_HEIGHT               = "height";
    public static final String KEY_RDP_WIDTH            = "settings.rdpWidth";
    public static final String KEY_RDP_HEIGHT           = "settings.rdpHeight";
    public static final String KEY_RDP_AUTO_RESOLUTION  = "settings.rdpAutoResolution";
    public static final String KEY_AR_SIZE              = "arSize";
    public static final String KEY_PASSWORD             = "settings.password";
    public static final String KEY_ICON_MODE            = "settings.iconMode";
    public static final String KEY_USER_NAME            = "settings.userName";
    
    public static final String KEY_PWD_SAVE             = "settings.pwdSave";
    public static final String KEY_RDP_BPP              = "settings.rdpBpp";
    public static final String KEY_RDP_RECONNECT        = "settings.rdpReconnect";
    public static final String KEY_RDP_SND_PLAY         = "settings.rdpSndPlay";
    public static final String KEY_RDP_SND_RECORD       = "settings.rdpSndRecord";
    public static final String KEY_RDP_AR_SIZE          = "settings.rdpARSize";
    public static final String KEY_RDP_AUTO_SHOW_KEYBOARD = "settings.rdpAutoShowKeyBoard";
    public static final String KEY_RDP_AUTO_ROTATE      = "settings.rdpAutoRotate";
    public static final String KEY_RDP_SMOOTH_FONT      = "settings.rdpSmoothFont";
    public static final String KEY_RDP_DRAG_WINDOW      = "settings.rdpDragWindow";
    public static final String KEY_RDP_ANIMATION        = "settings.rdpAnimation";
    public static final String KEY_RDP_THEMING          = "settings.rdpTheming";
    public static final String KEY_NO_WIFI_TIPS         = "settings.noWifiTips";
    /**
     * Stored as "lastLoginTime" directly in the server entry, where removeOldestEntry and
     * getRecentUrls read it; an entry without it counts as time 0.
     */
    public static final String KEY_LAST_LOGIN_TIME      = "settings.lastLoginTime";
    public static final String KEY_FAVORITE             = "settings.favorite";
    public static final String KEY_HISTORY              = "settings.history";
    public static final String KEY_LOSS_COMPRESSOR      = "settings.lossCompressor";
    public static final String KEY_STREAM_MERGE         = "settings.streamMerge";

    //--------------------------twfid Settings--------------------------------
    public static final String KEY_TWFID_HOST           = "twfid.host";
    /**
     * These resolve into twfidJson whatever the global URL is; RemoteConfig reads realLine and
     * twfid from here.
     */
    public static final String KEY_TWFID_REAL_LINE      = "twfid.realLine";
    public static final String KEY_TWFID_ID             = "twfid.twfid";
    public static final String KEY_TWFID_LOGOUT         = "twfid.logout";
    public static final String KEY_TWFID_NOTE           = "twfid.note";
    public static final String KEY_TWFID_TEL            = "twfid.tel";

    public static boolean enabled = true;

    /**
     * Frees one slot in settingsJson for setSetting. It scans every entry for the smallest
     * lastLoginTime, with a missing time counting as 0 and the first one seen winning a tie, and
     * removes that entry; for example, times 100 and 50 plus one with no time remove the one with
     * no time. If it meets an entry that is not a JSON object, it removes that entry instead and
     * stops.
     */
    private void removeOldestEntry() {
        String minKey = null;
        long minTime = Long.MAX_VALUE;

        Iterator<String> iterator = settingsJson.keys();
        boolean foundInvalid = false;

        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject value = settingsJson.optJSONObject(key);

            if (value == null) {
                foundInvalid = true;
                settingsJson.remove(key);
                break;
            }

            long lastLoginTime = value.optLong("lastLoginTime", 0);
            if (lastLoginTime < minTime) {
                minKey = key;
                minTime = lastLoginTime;
            }
        }

        if (minKey != null && !foundInvalid) {
            settingsJson.remove(minKey);
        }
    }

    /**
     * Swaps in an empty store; callers that kept the old reference keep the old data.
     */
    public static synchronized void reset() {
        instance = new SettingsStore();
    }

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }

        return instance;
    }

    /**
     * Null from get, caused by a missing key, no global URL or an unknown root, is replaced by the
     * default.
     */
    public Object get(String key, Object defaultVal) {
        Object value = get(key);
        if (value == null) {
            value = defaultVal;
        }
        return value;
    }

    /**
     * The typed getters also return the default when the stored object has another type; for
     * example, a Long put under the key makes getInt return the default.
     */
    public int getInt(String key, int defaultVal) {
        Object value = get(key, defaultVal);
        if (!(value instanceof Integer)) {
            value = defaultVal;
        }

        return (int) value;
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        Object value = get(key, defaultVal);
        if (!(value instanceof Boolean)) {
            value = defaultVal;
        }

        return (boolean) value;
    }

    public String getString(String key, String defaultVal) {
        Object value = get(key, defaultVal);
        if (!(value instanceof String)) {
            value = defaultVal;
        }

        return (String) value;
    }

    /**
     * Recreates the map if it was set to null, so the put always lands.
     */
    public void putGlobal(String key, Object val) {
        if (globalSettings == null) {
            globalSettings = new HashMap<String, Object>();
        }

        globalSettings.put(key, val);
    }

    public Object getGlobalOrDefault(String key, Object defaultVal) {
        Object value = getGlobal(key);
        if (value == null) {
            value = defaultVal;
        }

        return value;
    }

    /**
     * While the map is null, every key returns null, including KEY_GLOBAL_URL, which turns
     * settings.* reads and writes into no-ops.
     */
    public Object getGlobal(String key) {
        if (globalSettings == null) {
            FileLogger.debug("setting", "globalMap has been cleanup when logged out");
            return null;
        }

        return globalSettings.get(key);
    }

    /**
     * Writes val under a dotted key. Null or blank keys, null values and keys with fewer than two
     * segments are ignored, as are settings.* writes while no global URL is set. Example: with
     * global URL "u", setSetting("settings.rdpWidth", 1280) stores settingsJson["u"]["rdpWidth"] =
     * 1280.
     */
    public void setSetting(String key, Object val) {
        if(key == null || key.trim().equals("") || val == null) {
            return;
        }

        String[] section = key.split("\\.");
        if(section.length < 2) {
            return;
        }

        JSONObject obj = null;
        String root = section[0];
        synchronized (SettingsStore.class) {
            try {
                if (root.equals("settings")) {
                    String url = (String) getGlobal(KEY_GLOBAL_URL);
                    if(url == null) {
                        return;
                    }

                    obj = (JSONObject) settingsJson.opt(url);
                    if(obj == null) {
                        // Eviction runs before the new URL is added, so the count never exceeds
                        // LIMIT_10; writing to an existing URL never triggers it.
                        if(settingsJson.length() >= LIMIT_10) {
                            removeOldestEntry();
                        }

                        obj = new JSONObject();
                        settingsJson.put(url, obj);
                    }
                } else if (root.equals("twfid")) {
                    obj = twfidJson;
                }

                // Middle segments are created as empty objects when missing; the last segment is
                // the property name.
                for(int i=1; i < section.length-1; ++i) {
                    String s = section[i];
                    JSONObject tmp = obj.optJSONObject(s);
                    if(tmp == null) {
                        tmp = new JSONObject();
                        obj.put(s, tmp);
                    }

                    obj = tmp;
                }

                // An unrecognised root leaves obj null, so a two-segment key with such a root
                // stores nothing.
                if(obj != null) {
                    obj.put(section[section.length-1], val);
                }

            } catch (JSONException ignore) {}
        }
    }

    /**
     * Removes a whole server entry: key is matched against the top-level URLs of settingsJson and
     * is not split on dots.
     */
    public void removeSetting(String key) {
        synchronized (SettingsStore.class) {
            settingsJson.remove(key);
        }
    }

    /**
     * Resolves a dotted key the same way setSetting does but never creates anything, and any
     * missing level returns null. Example: "twfid.realLine" reads realLine from twfidJson, while
     * "settings.rdpWidth" first needs the global URL to pick a server entry.
     */
    public Object get(String key) {
        Object obj = null;
        if(key == null || key.trim().equals("")) {
            return obj;
        }

        String[] section = key.split("\\.");
        int len;
        if((len = section.length) < 2) {
            return obj;
        }

        String root = section[0];
        synchronized (SettingsStore.class) {
            if(root.equals("settings")) {
                String url = (String) getGlobal(KEY_GLOBAL_URL);
                if(url == null) {
                    return null;
                }

                obj = settingsJson.opt(url);
            } else if (root.equals("twfid")) {
                obj = twfidJson;
            }

            if(obj == null) {
                return null;
            }

            for(int i = 1; i < len; ++i) {
                obj = ((JSONObject)obj).opt(section[i]);
                if(obj == null)
                    return null;
            }
        }

        return obj;
    }

    /**
     * Counts server entries, the number that LIMIT_10 bounds.
     */
    public int size() {
        return settingsJson.length();
    }

    /**
     * Builds the list of server URLs. Each entry is inserted before the first placed entry whose
     * time is greater or equal, which gives ascending lastLoginTime; times 300, 100 and 200 in key
     * order yield 100, 200, 300. The list is then sorted again with TimedUrlComparator, whose
     * order decides the result.
     */
    public ArrayList<String> getRecentUrls() {
        ArrayList<String> ret = new ArrayList<>();
        if (settingsJson == null) {
            return ret;
        }

        List<TimedUrl> sortedUrl = new ArrayList<>(settingsJson.length());
        Iterator<String> iterator = settingsJson.keys();

        int pos = 0;
        int index = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject val = settingsJson.optJSONObject(key);
            long lastLoginTime = val.optLong("lastLoginTime", 0);

            for (index = 0; index < pos; ++index) {
                if (sortedUrl.get(index).time >= lastLoginTime) {
                    break;
                }
            }
            sortedUrl.add(index, new TimedUrl(key, lastLoginTime));
            ++pos;
        }

        Collections.sort(sortedUrl, new TimedUrlComparator());
        for (int i = 0; i < pos; ++i) {
            ret.add(sortedUrl.get(i).url);
        }

        return ret;
    }
}
