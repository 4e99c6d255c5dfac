/*
 * Each test starts MainActivity against an ApiServer on loopback and plays page loads, links or a
 * push-token refresh, then idles the main looper until the result shows in the server's devices or
 * logins maps or in the launcher badge. start(0) returns the port the server bound, and the
 * application's URL rewriter reads api.server on every request, so all SERVER_API calls reach this
 * server. setUp clears process statics and installs the badge receiver before any activity exists,
 * and seeds an unread count of 3 for TOKEN. tearDown clears the property first, so no later test
 * keeps the URL of a stopped server.
 */
package com.alnotra.nativecampforteachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.alnotra.nativecampforteachers.activity.MainActivity;
import com.alnotra.nativecampforteachers.managers.PreferencesManager;
import com.alnotra.nativecampforteachers.network.NetworkHelper;
import com.alnotra.nativecampforteachers.services.MyFirebaseInstanceIDService;
import com.google.firebase.iid.FirebaseInstanceId;

import apiserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.function.LongSupplier;

/**
 * The jobs that talk to the API server, run from MainActivity against the server stand-in on
 * loopback, to which the api.server setting points the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * The same string is the API token, the key of the server's devices and logins maps, and the
     * first word of the data file's line.
     */
    private static final String TOKEN = "teacher-1";
    /**
     * Loading this URL is how a test signs in: the token and action=login arrive as the query of
     * the page the site redirects to.
     */
    private static final String SIGNED_IN = "https://alnotra.net/teacher/mobapp/schedule?token=" + TOKEN + "&action=login";

    private File mData;
    private ApiServer mServer;
    private ActivityController<MainActivity> mController;
    private WebView mWebView;

    @Before
    public void setUp() throws Exception {
        // Without this, the API token, preferences instance and refreshed flag left by an earlier
        // test in the same sandbox would make the app look signed in already.
        AppRestart.clearStatics();
        // This must happen before any badge broadcast, or Launcher.badge() finds no count.
        Launcher.install();
        mData = File.createTempFile("teachers", ".txt");
        // The count is written before the server starts, but readNotifLinkRefreshesBadge rewrites
        // it mid-test and expects the new value, so the server is expected to read the file on
        // each request.
        setUnreadCount(3);
        mServer = new ApiServer(mData);
        System.setProperty("api.server", "http://127.0.0.1:" + mServer.start(0) + "/api/");
    }

    @After
    public void tearDown() {
        System.clearProperty("api.server");
        mServer.stop();
        mData.delete();
    }

    /**
     * This replaces the whole file with one line, e.g. "teacher-1 3".
     */
    private void setUnreadCount(int count) throws Exception {
        Files.writeString(mData.toPath(), TOKEN + " " + count + "\n");
    }

    private void start() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mWebView = mController.get().findViewById(R.id.webView);
    }

    /**
     * This is the push token the app is expected to register for TOKEN.
     */
    private String pushToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Test
    public void signInStoresTokenRegistersPushTokenAndSetsBadge() throws Exception {
        start();
        Browser.open(mWebView, SIGNED_IN);
        // Only the badge broadcast is waited for; the asserts below expect the stored token and
        // the device registration to be in place by then as well.
        MainLooper.idleUntil(() -> Launcher.badge() != null);

        assertEquals(TOKEN, RuntimeEnvironment.getApplication()
                .getSharedPreferences("sharedPreference", Context.MODE_PRIVATE).getString("userApiTaken", null));
        // Set.of requires exactly one registered device for TOKEN.
        assertEquals(Set.of(pushToken()), mServer.devices.get(TOKEN));
        assertEquals(3, (int) Launcher.badge());
    }

    @Test
    public void pushTokenRegistrationStopsAfterFourRequests() throws Exception {
        // Every reply is {"success":false}, so each device_register request fails and the app is
        // expected to try again, four times in all.
        ReplyServer server = new ReplyServer("{\"success\":false}");
        System.setProperty("api.server", server.url());
        start();
        Browser.open(mWebView, SIGNED_IN);
        // This counts the kept "path body" lines that mention device_register.
        LongSupplier registers = () -> server.requests.stream().filter(r -> r.contains("device_register")).count();
        MainLooper.idleUntil(() -> registers.getAsLong() >= 4);
        // The extra 500 ms gives a fifth request time to arrive before the count is checked.
        MainLooper.idleFor(500);
        server.stop();
        assertEquals(4, registers.getAsLong());
    }

    @Test
    public void signOutUnregistersPushTokenClearsTokenAndBadge() throws Exception {
        start();
        Browser.open(mWebView, SIGNED_IN);
        // Both conditions are waited for, so the unregister below has a device to remove.
        MainLooper.idleUntil(() -> Launcher.badge() != null && mServer.devices.containsKey(TOKEN));

        // Opening the login page is the sign-out signal; the token is then expected to be gone
        // from memory and from preferences.
        Browser.open(mWebView, "https://alnotra.net/teacher/mobapp/login");
        // The key is expected to stay in the map with an empty set.
        MainLooper.idleUntil(() -> mServer.devices.get(TOKEN).isEmpty());
        assertFalse(NetworkHelper.isUserLoggedIn());
        assertFalse(PreferencesManager.getInstance(mController.get()).hasApiToken());
        assertEquals(0, (int) Launcher.badge());
    }

    @Test
    public void resumeReportsAppLoginAndSetsBadge() throws Exception {
        // A token stored before the activity starts makes the first resume report an app login and
        // fetch the count.
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setApiToken(TOKEN);
        start();
        MainLooper.idleUntil(() -> Launcher.badge() != null && mServer.logins.containsKey(TOKEN));
        assertEquals(3, (int) Launcher.badge());
    }

    @Test
    public void readNotifLinkRefreshesBadge() throws Exception {
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setApiToken(TOKEN);
        start();
        MainLooper.idleUntil(() -> Launcher.badge() != null);

        // Setting the count to 0 first means a 0 badge can only come from a new fetch.
        setUnreadCount(0);
        // The custom-scheme link must be taken over by the app, so the web view does not load it.
        assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, "nativecampteacher://readnotif"));
        MainLooper.idleUntil(() -> Launcher.badge() == 0);
    }

    @Test
    public void refreshedPushTokenIsSentOnNextStartWhileLoggedIn() throws Exception {
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setApiToken(TOKEN);
        start();
        // The service is created and its refresh called directly, which sets the static flag that
        // the next start reads.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertTrue(MyFirebaseInstanceIDService.isTokenRefreshed());

        // A second MainActivity in the same process, still signed in, is expected to send the
        // refreshed token and clear the flag.
        start();
        MainLooper.idleUntil(() -> mServer.devices.containsKey(TOKEN));
        assertEquals(Set.of(pushToken()), mServer.devices.get(TOKEN));
        assertFalse(MyFirebaseInstanceIDService.isTokenRefreshed());
    }
}
