/*
 * WebView client that keeps all navigation inside the page and marks the NestedWebView as loaded
 * when a page finishes.
 */
package com.obrono.intelli.entities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrono.intelli.customviews.NestedWebView;

public class CustomWebViewClient extends WebViewClient {

    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true tells the WebView not to load the requested URL itself.
        return true;
    }

    /**
     * Assumes the view is a NestedWebView. Any other WebView makes the cast throw
     * ClassCastException.
     */
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        ((NestedWebView)(view)).isPageLoadedComplete = true;
    }
}
