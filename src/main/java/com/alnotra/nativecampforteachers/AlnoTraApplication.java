package com.alnotra.nativecampforteachers;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application named in the manifest. It creates the app's one Volley queue, which every
 * NetworkHelper shares.
 */
public class AlnoTraApplication extends Application {
    private static RequestQueue sRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        sRequestQueue = Volley.newRequestQueue(this);
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }
}
