/*
 * Loads the WebKitUrl extra into a web view with JavaScript on and text sized from the user's font
 * setting, with a progress bar shown while each page loads. The header shows the Title extra, or
 * each page's own title when that extra is empty. Back first steps through the web view's history,
 * then closes the screen, starting the section front before that when the fromDeepLink extra is
 * true.
 */
package com.calvabex.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvabex.mflib_common.R;
import com.calvabex.ui.UIUtils;
import com.calvabex.ui.WhizWebView;
import com.calvabex.utils.ConfigPrefs;

/**
 * The in-app browser: shows the page of the extra WebKitUrl under the extra Title (the page's own
 * title when none is given), following links in place. Opened from a deep link (fromDeepLink),
 * leaving it goes on to the section front.
 */
public class Webkit extends MFFragmentActivity {

    private WhizWebView webView;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webkit);
        title = findViewById(R.id.webkit_title);
        title.setText(getIntent().getStringExtra("Title"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final ProgressBar progress = findViewById(R.id.webkit_progress);
        UIUtils.setAppColor(progress);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The font size is read once at creation, so a change made in settings while this screen
        // is open does not reach it.
        UIUtils.setWebViewTextSize(webView.getSettings(), new ConfigPrefs.UserPrefs(this).getFontSize());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progress.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // The extra is checked on each title, so a given title is never overwritten; with
                // none, every new page's title replaces the last.
                if (TextUtils.isEmpty(getIntent().getStringExtra("Title"))) {
                    title.setText(pageTitle);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("WebKitUrl"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // This is reached only once the history is exhausted, so the section front opens only as
        // the screen actually closes.
        if (getIntent().getBooleanExtra("fromDeepLink", false)) {
            UIUtils.launchSectionFront(this);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy(); nothing here uses it after this
        // point.
        webView.destroy();
        super.onDestroy();
    }
}
