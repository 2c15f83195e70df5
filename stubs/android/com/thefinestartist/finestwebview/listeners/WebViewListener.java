// Stand-in for FinestWebView's WebViewListener.
package com.thefinestartist.finestwebview.listeners;

/**
 * Only two page callbacks exist here; the library's listener has more.
 */
public abstract class WebViewListener {

    public void onPageStarted(String url) {
    }

    public void onPageFinished(String url) {
    }
}
