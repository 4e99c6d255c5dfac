package com.alnotra.nativecampforteachers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

/**
 * Plays the browser's part, since Robolectric's WebView loads nothing: loads a page and calls the
 * installed clients as a real page load would.
 */
public class Browser {
    public static void open(WebView webView, String url) {
        webView.loadUrl(url);
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
