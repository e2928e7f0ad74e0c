package com.DRABEDOR.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MainActivity extends Activity {

    static final String HOME_URL = "https://example.com/";

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Blob URLs are made by page scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps links inside the WebView, where its downloads reach WebFileDownload.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Must run after webView is assigned; the reference is not kept, and the tests reach it
        // only through the WebView's download listener.
        new WebFileDownload(this);
        webView.loadUrl(HOME_URL);
    }
}
