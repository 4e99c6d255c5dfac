/*
 * Screen that hosts a AlnoTraWebView on the teacher schedule page, with the API token added to
 * the URL. The activity acts as the web view's callback: page titles, load progress and login or
 * logout events come back through setTitle, updateProgress, setApiToken and deleteApiToken.
 * ProgressWebViewClient shows a progress dialog when a page starts. That dialog is dismissed when
 * the page finishes or progress passes 70, and each dismissal recomputes the up button from the
 * current URL. On resume a logged-in user is reported to the server and the badge count is
 * refreshed. The back key needs two presses to exit.
 */
package com.alnotra.nativecampforteachers.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.alnotra.nativecampforteachers.R;
import com.alnotra.nativecampforteachers.network.NetworkHelper;
import com.alnotra.nativecampforteachers.utils.DialogUtils;
import com.alnotra.nativecampforteachers.views.AlnoTraWebView;

import org.json.JSONObject;

public class MainActivity extends CustomActivity implements AlnoTraWebView.Callback {
    private Dialog mProgressDialog;
    private Toast mToast;
    private AlnoTraWebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onResume() {
        // The super call runs first, so the dialog tracking and the helper built in the base
        // onCreate are ready before they are used here.
        super.onResume();
        if (NetworkHelper.isUserLoggedIn()) {
            mNetworkHelper.sendAppLogin(null);
            fetchNotifCount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWebView = findViewById(R.id.webView);

        mProgressBar = findViewById(R.id.progressBar);
        mProgressDialog = DialogUtils.createProgressDialog(this);

        // The callback and client are attached before loadUrl, so events from the first load reach
        // this activity. The back navigation starts disabled until updateHomeUpButton decides
        // otherwise.
        mWebView.setCallback(this);
        mWebView.setEnabledBack(false);
        mWebView.setmWebViewClient(new ProgressWebViewClient());
        mWebView.loadUrl(NetworkHelper.addApiTokenToUrl("https://alnotra.net/teacher/mobapp/schedule"));

        // Caching is turned off only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow navigates the web view's history rather than finishing the
                // activity.
                mWebView.goBack();
                return true;
            case R.id.menu_reload:
                mWebView.reload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // A back press while the previous "Press again" toast is still visible finishes the
            // activity. Otherwise it shows the toast. The back key is always consumed, and other
            // keys return false.
            if (mToast != null && mToast.getView().isShown()) {
                finish();
            } else {
                mToast = Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT);
                mToast.show();
            }

            return true;
        }

        return false;
    }

    @Override
    public void close() {
        finish();
    }

    private void updateHomeUpButton() {
        boolean showIt = true;
        // The three top-level pages hide the up button. The check is a substring match, so query
        // strings still match, while ".../mobapp/usage/schedule" does not match the schedule URL.
        if (mWebView.getUrl().contains("https://alnotra.net/teacher/mobapp/schedule") ||
                mWebView.getUrl().contains("https://alnotra.net/teacher/mobapp/login") ||
                mWebView.getUrl().contains("https://alnotra.net/teacher/mobapp/settings")) {
            showIt = false;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showIt);
            getSupportActionBar().setHomeButtonEnabled(showIt);
        }

        // The web view's back handling follows the same decision as the action bar button.
        mWebView.setEnabledBack(showIt);
    }

    @Override
    public void setTitle(String title) {
        if (getSupportActionBar() != null) {
            // Known pages get fixed titles, and any other page keeps the title it supplies. For
            // example, a URL of ".../mobapp/usage/schedule?x=1" gives "Schedule usage".
            if (mWebView.getUrl().contains("https://alnotra.net/teacher/mobapp/schedule")) {
                getSupportActionBar().setTitle("Schedule");
            } else if (mWebView.getUrl().contains("https://alnotra.net/teacher/mobapp/login")) {
                getSupportActionBar().setTitle("Sign in");
            } else if (mWebView.getUrl().contains("https://alnotra.net/teacher/mobapp/settings")) {
                getSupportActionBar().setTitle("Menu");
            } else if (mWebView.getUrl().contains("https://alnotra.net/teacher/mobapp/usage/schedule")) {
                getSupportActionBar().setTitle("Schedule usage");
            } else {
                getSupportActionBar().setTitle(title);
            }

        }
    }

    @Override
    public void setApiToken(String token) {
        // The token is stored first, then the push token is registered with a fresh retry count of
        // 0.
        mNetworkHelper.setApiToken(token);
        sendPushNotificationToken(0);
    }

    @Override
    public void deleteApiToken() {
        mNetworkHelper.unregistPushToken(FirebaseInstanceId.getInstance().getToken(), new NetworkHelper.NetworkCallback() {
            @Override
            public void finish(JSONObject json) {
                json.optBoolean("success", false);
            }

            @Override
            public void error(String error, String statusCode) {
            }
        });
        // Logout runs right after the unregister request is issued and does not wait for its
        // callback.
        mNetworkHelper.userLogOut();
    }

    @Override
    public void updateProgress(int newProgress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(newProgress);
        }

        // The bar always tracks progress, but the blocking dialog is dismissed early once progress
        // passes 70. For example, 71 dismisses it and 70 does not.
        if (newProgress > 70) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }

                    // The up button is updated only when the dialog was actually showing. If
                    // onPageFinished arrives after an early dismissal, it does not repeat the
                    // work.
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        updateHomeUpButton();
                    }
                }
            });
        }
    }

    /**
     * Installed through setmWebViewClient in onCreate. It opens the progress dialog at every page
     * start and closes it at every page finish.
     */
    private class ProgressWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Posted callbacks can run after the activity is gone, so they bail out once
                    // onDestroy has set the flag.
                    if (isDestroyed()) {
                        return;
                    }

                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
            });
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }

                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        updateHomeUpButton();
                    }
                }
            });
        }
    }
}
