// Stand-in for FinestWebView's FinestWebView.Builder: show(url) opens FinestWebViewActivity.
package com.thefinestartist.finestwebview;

import android.content.Context;
import android.content.Intent;

import com.thefinestartist.finestwebview.listeners.WebViewListener;

public class FinestWebView {

    public static class Builder {

        private final Context context;
        private boolean javaScript;
        private WebViewListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The three font setters ignore their argument, while the library applies these fonts to
         * its toolbar's title, URL and menu text.
         */
        public Builder titleFont(String font) {
            return this;
        }

        public Builder urlFont(String font) {
            return this;
        }

        public Builder menuTextFont(String font) {
            return this;
        }

        public Builder webViewJavaScriptEnabled(boolean enabled) {
            javaScript = enabled;
            return this;
        }

        public Builder setWebViewListener(WebViewListener listener) {
            this.listener = listener;
            return this;
        }

        public void show(String url) {
            FinestWebViewActivity.listener = listener;
            context.startActivity(new Intent(context, FinestWebViewActivity.class)
                    .putExtra("url", url).putExtra("javaScript", javaScript));
        }
    }
}
