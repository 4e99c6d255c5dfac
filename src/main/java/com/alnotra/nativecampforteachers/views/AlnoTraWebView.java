/*
 * A WebView that keeps navigation on alnotra.net hosts and hands other links to the system, while
 * reporting load progress, page titles and login state to a Callback. Every constructor runs
 * initWebView, which installs the inner clients and turns on JavaScript, app cache and DOM
 * storage. ProgressWebViewClient relays page events to an optional extra client, takes an API
 * token from URLs seen while logged out, and drops the token when the login page loads while
 * logged in. It also routes external and custom-scheme URLs. ProgressWebChromeClient streams
 * progress, and the back key walks history when enabled.
 */
package com.alnotra.nativecampforteachers.views;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import com.alnotra.nativecampforteachers.activity.CustomActivity;
import com.alnotra.nativecampforteachers.network.NetworkHelper;
import com.alnotra.nativecampforteachers.utils.DebugLog;

public class AlnoTraWebView extends WebView {
    /**
     * Optional receiver for progress, title, token and close events; each use checks it for null.
     */
    private Callback mCallback;
    /**
     * Extra client told of page start, page finish and URL overrides after the internal client
     * runs its super call; the return value of its shouldOverrideUrlLoading is ignored.
     */
    private WebViewClient mWebViewClient;
    /**
     * When false, onKeyDown leaves back presses unhandled.
     */
    private boolean mEnabledBack = true;

    public AlnoTraWebView(Context context) {
        this(context, null);
    }

    public AlnoTraWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public AlnoTraWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlnoTraWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWebView();
    }

    public AlnoTraWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView();
    }


    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Does not replace the internal client; events are relayed to this one in addition.
     */
    public void setmWebViewClient(WebViewClient webViewClient) {
        this.mWebViewClient = webViewClient;
    }

    private void initWebView() {
        // A later setWebViewClient or setWebChromeClient call from outside would replace these and
        // stop token handling, link routing and progress reporting; use setmWebViewClient instead.
        setWebViewClient(new ProgressWebViewClient());
        setWebChromeClient(new ProgressWebChromeClient());
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    private class ProgressWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            DebugLog.d("started URL : " + url);
            if (mWebViewClient != null) {
                mWebViewClient.onPageStarted(view, url, favicon);
            }
            if (mCallback != null && getTitle() != null) {
                mCallback.setTitle(getTitle());
            }
            // While logged out, a non-login page on a alnotra.net host carrying token= hands
            // the token to the callback. Example: "...?token=abc&action=login" yields "abc";
            // without "&action=login" the token runs to the end of the URL, including any later
            // parameters.
            if (!url.contains("https://alnotra.net/teacher/mobapp/login") && !NetworkHelper.isUserLoggedIn() && url.contains("token=")
                    && isAlnoTraHost(Uri.parse(url).getHost())) {
                int startIndex = url.indexOf("token=") + "token=".length();
                int endIndex = url.indexOf("&action=login");
                String token = (endIndex != -1) ? url.substring(startIndex, endIndex) : url.substring(startIndex);
                Log.d(DebugLog.TAG, "get api token");
                if (mCallback != null) {
                    mCallback.setApiToken(token);
                }
                // Refreshes the notification count once a token has been found.
                if (getContext() != null && getContext() instanceof CustomActivity) {
                    CustomActivity customActivity = (CustomActivity) getContext();
                    customActivity.fetchNotifCount();
                }

            }
            // Reaching the login page while logged in counts as a logout.
            if (NetworkHelper.isUserLoggedIn() && url.contains("https://alnotra.net/teacher/mobapp/login")) {
                if (mCallback != null) {
                    Log.d(DebugLog.TAG, "logout");
                    mCallback.deleteApiToken();
                }
            }
            if (mCallback != null) {
                // Progress restarts at 0 on each page start, after the token handling above.
                mCallback.updateProgress(0);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mWebViewClient != null) {
                mWebViewClient.onPageFinished(view, url);
            }
            if (mCallback != null && getTitle() != null) {
                mCallback.setTitle(getTitle());
            }
            DebugLog.d("finished URL : " + url);
            if (mCallback != null) {
                // Reports 100 even if the chrome client's last report was lower.
                mCallback.updateProgress(100);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.d("shouldOverrideUrlLoading");
            if (mWebViewClient != null) {
                // The extra client only observes here; the routing below decides the result.
                mWebViewClient.shouldOverrideUrlLoading(view, url);
            }
            // Non-alnotra links leave the WebView: custom scheme URLs are handled in place,
            // everything else opens through an ACTION_VIEW intent.
            if (isExternalSite(url)) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme() != null && uri.getScheme().equals("nativecampteacher")) {
                    handleNCUrlSchemes(uri);
                    return true;
                }
                if (isGooglePlay(url)) {
                    uri = Uri.parse(getMarketUrl(url));
                }
                DebugLog.d("pop link : " + uri.toString());
                // Stops this WebView before the link is handed to another app.
                view.stopLoading();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (getContext() != null) {
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app opens the link, so the screen stays.
                        return true;
                    }
                }
                // If there is no history to go back to, the screen is closed after the link is
                // handed off.
                if (!canGoBack() && mCallback != null) {
                    mCallback.close();
                }
                return true;
            }
            // False lets the WebView load alnotra.net pages itself.
            return false;
        }
    }

    private class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            DebugLog.d("progress : " + newProgress);
            if (mCallback != null) {
                mCallback.updateProgress(newProgress);
                if (getTitle() != null) {
                    mCallback.setTitle(getTitle());
                }
            }
        }
    }

    public static boolean isExternalSite(String checkUrl) {
        if (checkUrl.startsWith("file:///") || checkUrl.equals("about:blank")) {
            return false;
        }
        Uri uri = Uri.parse(checkUrl);
        String host = uri.getHost();
        if (host == null) {
            if (checkUrl.contains("?")) {
                host = checkUrl.substring(0, checkUrl.indexOf("?"));
            } else {
                host = checkUrl;
            }
            DebugLog.d("checkUrl : " + host);
            return !host.contains("alnotra.net");
        }
        DebugLog.d("checkUrl : " + host);
        return !isAlnoTraHost(host);
    }

    private static boolean isAlnoTraHost(String host) {
        if (host == null) {
            return false;
        }
        // Locale.ROOT keeps lowercasing the same whatever the device language.
        String lower = host.toLowerCase(Locale.ROOT);
        return lower.equals("alnotra.net") || lower.endsWith(".alnotra.net");
    }

    /**
     * A substring check, so any host that contains play.google.com matches, and so does the text
     * before '?' when there is no parsable host.
     */
    public static boolean isGooglePlay(String checkUrl) {
        Uri uri = Uri.parse(checkUrl);
        String host = uri.getHost();
        if (host == null) {
            if (checkUrl.contains("?")) {
                host = checkUrl.substring(0, checkUrl.indexOf("?"));
            } else {
                host = checkUrl;
            }
        }
        return host.contains("play.google.com");
    }

    public static String getMarketUrl(String url) {
        String marketUrl;
        if (url.contains("apps/")) {
            marketUrl = url.substring(url.indexOf("apps/") + "apps/".length());
        } else if (url.contains("store/")) {
            marketUrl = url.substring(url.indexOf("store/") + "store/".length());
        } else {
            return url;
        }
        return "market://" + marketUrl;
    }

    public interface Callback {
        /**
         * Receives 0 on page start, WebChromeClient values in between, and 100 on page finish.
         */
        void updateProgress(int progress);

        void setTitle(String title);

        /**
         * Receives the token cut from a URL seen while logged out.
         */
        void setApiToken(String token);

        /**
         * Called when the login page loads while the user is logged in.
         */
        void deleteApiToken();

        /**
         * Called after an external link is handed off when the WebView has no history to go back
         * to.
         */
        void close();
    }

    public void setEnabledBack(boolean enabledBack) {
        this.mEnabledBack = enabledBack;
    }

    /**
     * Returns false for every other key, and for back with no history or with back disabled,
     * without calling WebView's own key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mEnabledBack) {
            if (canGoBack()) {
                goBack();
                return true;
            }
        }
        return false;
    }

    private void handleNCUrlSchemes(Uri uri) {
        // Only the readnotif host does anything; other nativecampteacher URLs are still consumed
        // by shouldOverrideUrlLoading but ignored.
        if (uri.getHost() != null && uri.getHost().equals("readnotif")) {
            if (getContext() != null && getContext() instanceof CustomActivity) {
                ((CustomActivity) getContext()).fetchNotifCount();
            }
        }
    }
}
