package com.alnotra.nativecampforteachers;

import com.alnotra.nativecampforteachers.managers.PreferencesManager;
import com.alnotra.nativecampforteachers.network.NetworkHelper;
import com.alnotra.nativecampforteachers.services.MyFirebaseInstanceIDService;

import java.lang.reflect.Field;

/**
 * Plays a restart of the app's process: the static fields that outlive one test in the same
 * Robolectric sandbox go back to their first values, while stored preferences stay.
 */
public class AppRestart {
    public static void clearStatics() throws Exception {
        Field token = NetworkHelper.class.getDeclaredField("sApiToken");
        token.setAccessible(true);
        token.set(null, null);
        Field manager = PreferencesManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        Field preferences = PreferencesManager.class.getDeclaredField("mPreferences");
        preferences.setAccessible(true);
        preferences.set(manager.get(null), null);
        MyFirebaseInstanceIDService.setTokenIsRefreshed(false);
    }
}
