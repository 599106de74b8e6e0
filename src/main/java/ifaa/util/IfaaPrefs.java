/*
 * Wraps one private SharedPreferences file that holds two string entries. Each getter or saver
 * reads or writes one key, so the state outlives any single instance.
 */
package ifaa.util;

import android.content.Context;
import android.content.SharedPreferences;

import ifaa.IFAAConfig;

/**
 * The SDK's stored state: the registration token and the TEE flag ("FLAG_TEE_UNAVAILABLE").
 */
public class IfaaPrefs {
    public static final String NAME = "ifaa_sdk";
    public final SharedPreferences prefs;

    public IfaaPrefs(IFAAConfig config) {
        this(config.getContext());
    }

    public IfaaPrefs(Context context) {
        // Using the application context means every instance opens the same file, whatever context
        // it was given.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String getIfaaToken() {
        return prefs.getString("ifaaToken", null);
    }

    public void saveIfaaToken(String token) {
        // apply() writes in the background, so a failed write is not reported to the caller.
        prefs.edit().putString("ifaaToken", token).apply();
    }

    public String getIsIfaa() {
        return prefs.getString("isIfaa", "");
    }

    public void saveIsIfaa(String flag) {
        prefs.edit().putString("isIfaa", flag).apply();
    }
}
