/*
 * Drives MainActivity on Robolectric, whose WebView loads nothing, so Browser.open and direct
 * client calls play page loads. Assertions read what the shadows record: loaded URLs, goBack and
 * reload counts, dialogs, toasts, started intents and log lines, plus the action bar. Each test
 * clears process statics and builds its own activity with start(). The tests cover the start URL
 * and cache mode, the progress dialog and bar, titles and up arrow per page, menu items, the back
 * key, the log tag and where links open.
 */
package com.alnotra.nativecampforteachers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnotra.nativecampforteachers.AppRestart;
import com.alnotra.nativecampforteachers.Browser;
import com.alnotra.nativecampforteachers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The start page; a top page that shows no up arrow.
     */
    private static final String SCHEDULE = "https://alnotra.net/teacher/mobapp/schedule";
    /**
     * A page with no fixed title, which shows the up arrow.
     */
    private static final String LESSON = "https://alnotra.net/teacher/mobapp/lesson/5";

    private MainActivity mActivity;
    private WebView mWebView;

    @Before
    public void setUp() throws Exception {
        // Without this, a token stored by an earlier test would be added to the start URL.
        AppRestart.clearStatics();
    }

    private void start() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mWebView = mActivity.findViewById(R.id.webView);
    }

    /**
     * This tests the display-option bit that shows the up arrow.
     */
    private boolean upShown() {
        return (mActivity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private void pressBack() {
        // Robolectric's web view has no engine to hand keys on to its onKeyDown, so the key
        // dispatch is played: the focused web view first, then the activity.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The web view returns true when it used the key itself; only otherwise does the activity
        // see it.
        if (!mWebView.onKeyDown(KeyEvent.KEYCODE_BACK, down)) {
            mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, down);
        }
        // Idling runs what the key handler posted, such as a toast or finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startLoadsScheduleWithoutCacheAndShowsProgress() {
        start();
        assertEquals(SCHEDULE, shadowOf(mWebView).getLastLoadedUrl());
        assertEquals(WebSettings.LOAD_NO_CACHE, mWebView.getSettings().getCacheMode());

        shadowOf(mWebView).getWebViewClient().onPageStarted(mWebView, SCHEDULE, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the progress dialog opened by onPageStarted.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Browser.open reports progress 100 and page finished, which must close the dialog and set
        // the title.
        Browser.open(mWebView, SCHEDULE);
        assertFalse(progress.isShowing());
        assertEquals("Schedule", mActivity.getSupportActionBar().getTitle());
    }

    @Test
    public void storedTokenSurvivesRestartAndIsAddedToTheStartUrl() throws Exception {
        start();
        // setApiToken writes preferences; clearing statics then drops the in-memory copy, so the
        // second start must read the token back from storage.
        mActivity.getNetworkHelper().setApiToken("T1");
        AppRestart.clearStatics();

        start();
        // The schedule URL has no query, so the token is added after "?".
        assertEquals(SCHEDULE + "?token=T1", shadowOf(mWebView).getLastLoadedUrl());
        assertEquals("T1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("sharedPreference", Context.MODE_PRIVATE).getString("userApiTaken", null));
    }

    @Test
    public void pageTitlesAndUpButtonFollowThePage() {
        start();
        // Each row holds a URL, its expected title and its up-arrow state; a query such as ?x=1
        // must not change the title.
        String[][] pages = {
                {SCHEDULE + "?x=1", "Schedule", "hidden"},
                {"https://alnotra.net/teacher/mobapp/login", "Sign in", "hidden"},
                {"https://alnotra.net/teacher/mobapp/settings", "Menu", "hidden"},
                {"https://alnotra.net/teacher/mobapp/usage/schedule?x=1", "Schedule usage", "shown"},
                // Robolectric's web view gives the loaded URL as the page's own title.
                {LESSON, LESSON, "shown"},
        };
        for (String[] page : pages) {
            Browser.open(mWebView, page[0]);
            // The URL is the assert message, so a failure names its row.
            assertEquals(page[0], page[1], mActivity.getSupportActionBar().getTitle());
            assertEquals(page[0], page[2].equals("shown"), upShown());
        }
    }

    @Test
    public void progressDialogClosesOncePassing70() {
        start();
        mWebView.loadUrl(LESSON);
        shadowOf(mWebView).getWebViewClient().onPageStarted(mWebView, LESSON, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();

        shadowOf(mWebView).getWebChromeClient().onProgressChanged(mWebView, 70);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(progress.isShowing());
        assertEquals(70, ((ProgressBar) mActivity.findViewById(R.id.progressBar)).getProgress());
        assertFalse(upShown());

        shadowOf(mWebView).getWebChromeClient().onProgressChanged(mWebView, 71);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertTrue(upShown());
    }

    @Test
    public void upArrowAndReloadDriveTheWebView() {
        start();
        Browser.open(mWebView, SCHEDULE);
        Browser.open(mWebView, LESSON);
        // The reload item must be in the options menu before it can be clicked.
        assertNotNull(shadowOf(mActivity).getOptionsMenu().findItem(R.id.menu_reload));

        // The home item is expected to call goBack once and to return true.
        assertTrue(shadowOf(mActivity).clickMenuItem(android.R.id.home));
        assertEquals(1, shadowOf(mWebView).getGoBackInvocations());
        assertTrue(shadowOf(mActivity).clickMenuItem(R.id.menu_reload));
        assertEquals(1, shadowOf(mWebView).getReloadInvocations());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void backKeyWalksWebHistoryWhenEnabled() {
        start();
        Browser.open(mWebView, SCHEDULE);
        Browser.open(mWebView, LESSON);
        pressBack();
        assertEquals(1, shadowOf(mWebView).getGoBackInvocations());
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void backKeyOnTopPageExitsOnSecondPressWhileToastShows() {
        start();
        Browser.open(mWebView, SCHEDULE);
        Browser.open(mWebView, "https://alnotra.net/teacher/mobapp/settings");

        pressBack();
        assertEquals(0, shadowOf(mWebView).getGoBackInvocations());
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(mActivity.isFinishing());

        // The system's part: the toast's view, on screen while the toast shows.
        TextView toastView = new TextView(mActivity);
        ((FrameLayout) mActivity.findViewById(android.R.id.content)).addView(toastView);
        // The toast's view attached to the window stands for the toast still showing; only then
        // does the next press finish.
        ShadowToast.getLatestToast().setView(toastView);
        pressBack();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void debugLinesReachTheLogUnderTheTag() {
        start();
        Browser.open(mWebView, SCHEDULE);
        boolean found = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("alnotra")) {
            found |= item.type == Log.DEBUG && item.msg.equals("started URL : " + SCHEDULE);
        }
        assertTrue(found);
    }

    @Test
    public void siteLinksStayAndOutsideLinksOpenThroughViewIntent() {
        start();
        Browser.open(mWebView, SCHEDULE);
        Browser.open(mWebView, LESSON);
        WebViewClient client = shadowOf(mWebView).getWebViewClient();
        // A link on the app's site returns false, so the web view loads it and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(mWebView, "https://alnotra.net/teacher/mobapp/settings"));
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // An outside link returns true and starts an ACTION_VIEW intent, with this store link
        // rewritten to the URI checked below.
        assertTrue(client.shouldOverrideUrlLoading(mWebView, "https://play.google.com/store/apps/details?id=a"));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=a", intent.getDataString());
        // The web view has history, so the screen stays open.
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void outsideLinkClosesTheScreenWhenTheWebViewHasNoHistory() {
        start();
        // No page was opened, so the web view has no history and the outside link is expected to
        // close the screen after starting its intent.
        assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, "https://example.com/a"));
        assertEquals("https://example.com/a", shadowOf(mActivity).getNextStartedActivity().getDataString());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void outsideLinkThatNoAppOpensLeavesTheScreenOpen() {
        start();
        // With checkActivities on, starting an activity that nothing resolves throws; the app is
        // expected to handle that and keep the screen open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView,
                "https://play.google.com/store/apps/details?id=a"));
        assertFalse(mActivity.isFinishing());
    }
}
