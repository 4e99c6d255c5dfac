package com.alnotra.nativecampforteachers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alnotra.nativecampforteachers.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on the Robolectric phone: launches the manifest's launcher activity, plays the
 * browser for the page it loads and prints what the screen holds. With the system property
 * signin.token set, it then plays the site's redirect after a sign-in with that API token and
 * prints the badge count that comes back from the API server. Not part of the plain test run; the
 * README gives its commands.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Launcher.install();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(start, launch).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        Browser.open(webView, url);
        System.out.println("started: " + activity.getClass().getSimpleName());
        System.out.println("web view loaded: " + url);
        System.out.println("action bar title: " + activity.getSupportActionBar().getTitle());

        String token = System.getProperty("signin.token");
        if (token != null) {
            Browser.open(webView, url + "?token=" + token + "&action=login");
            MainLooper.idleUntil(() -> Launcher.badge() != null);
            System.out.println("signed in, badge: " + Launcher.badge());
        }
    }
}
