/*
 * Sets a static flag when Firebase issues a new registration token, which other code reads through
 * isTokenRefreshed and resets through setTokenIsRefreshed.
 */
package com.alnotra.nativecampforteachers.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.alnotra.nativecampforteachers.utils.DebugLog;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Not persisted, so it is false again after a process restart.
     */
    private static boolean sIsTokenRefreshed = false;

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        //Log the token
        DebugLog.d("push notification : Refreshed token - " + refreshedToken);
        sIsTokenRefreshed = true;
    }

    public static void setTokenIsRefreshed(boolean isRefreshed) {
        sIsTokenRefreshed = isRefreshed;
    }

    public static boolean isTokenRefreshed() {
        return sIsTokenRefreshed;
    }
}
