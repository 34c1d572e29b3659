package com.PritaNix.crickettutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings are what SettingsActivity writes to the default preferences. Local values are kept for
 * the app in a file of their own.
 */
public class Config {

    private Context context;
    private SharedPreferences local;

    public Config(Context context) {
        this.context = context;
        local = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Reads the default preferences that SettingsActivity writes, not the config file that
     * getLocal and setLocal use.
     */
    public String getSettings(String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }

    /**
     * Null when the key was never set.
     */
    public String getLocal(String key) {
        return local.getString(key, null);
    }

    public void setLocal(String key, String value) {
        // commit writes before returning, so a value is stored when this call returns.
        local.edit().putString(key, value).commit();
    }

    public int getInterval(String key) {
        // 0 when the key was never set.
        return local.getInt(key, 0);
    }

    public void setInterVal(String key, int value) {
        local.edit().putInt(key, value).commit();
    }
}
