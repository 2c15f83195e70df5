// Stand-in for FinestWebView's web screen: a WebView that loads the URL and reports page events.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.thefinestartist.finestwebview.listeners.WebViewListener;

public class FinestWebViewActivity extends Activity {

    static WebViewListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewListener l = listener;
        // Only a bare WebView is shown here. The library's screen adds a toolbar with the title,
        // the URL and a menu.
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(getIntent().getBooleanExtra("javaScript", false));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (l != null) {
                    l.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (l != null) {
                    l.onPageFinished(url);
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
