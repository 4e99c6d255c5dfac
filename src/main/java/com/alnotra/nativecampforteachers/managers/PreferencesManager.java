/*
 * Process-wide holder for the SharedPreferences file "sharedPreference", which stores the user's
 * API token under the key "userApiTaken". The first getInstance call binds the preferences, and
 * later calls reuse them whatever context they pass. An empty string stands for "no token", which
 * is also the default when nothing is stored.
 */
package com.alnotra.nativecampforteachers.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {
    private static PreferencesManager manager = new PreferencesManager();
    private SharedPreferences mPreferences = null;

    public static PreferencesManager getInstance(Context context) {
        // Only the first context is used to open the preferences, and later contexts are ignored.
        if (manager.mPreferences == null) {
            manager.mPreferences = context.getSharedPreferences("sharedPreference", Context.MODE_PRIVATE);
        }
        return manager;
    }

    private PreferencesManager() {
    }



    public void setApiToken(String accessToken) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("userApiTaken", accessToken);
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public String getApiToken() {
        return mPreferences.getString("userApiTaken", "");
    }

    public boolean hasApiToken() {
        // An unset key and a stored empty string both count as having no token.
        if (mPreferences.getString("userApiTaken", "").equals("")) {
            return false;
        }

        return true;
    }

    public static final int REVIEW_STATE_POSSIBLE = 0;
    public static final int REVIEW_STATE_LATER = 1;
    public static final int REVIEW_STATE_ALREADY = 2;
}
