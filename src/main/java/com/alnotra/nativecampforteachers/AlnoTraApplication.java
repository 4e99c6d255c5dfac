package com.alnotra.nativecampforteachers;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.alnotra.nativecampforteachers.network.NetworkHelper;

/**
 * The application named in the manifest. It creates the app's one Volley queue, which every
 * NetworkHelper shares. When the system property api.server is set (e.g. http://127.0.0.1:8080/api/),
 * requests to NetworkHelper.SERVER_API go to that server instead.
 */
public class AlnoTraApplication extends Application {
    private static RequestQueue sRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        sRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                String server = System.getProperty("api.server");
                if (server != null && url.startsWith(NetworkHelper.SERVER_API)) {
                    return server + url.substring(NetworkHelper.SERVER_API.length());
                }
                return url;
            }
        }));
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }
}
