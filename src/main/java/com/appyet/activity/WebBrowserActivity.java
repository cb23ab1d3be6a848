/*
 * Shows a web page in a WebView with JavaScript on. http and https links load in place; other
 * schemes go to openInApp, which lists the apps able to view them and starts the one the user
 * picks from the UI controller's prompt. Back walks the page history before leaving the activity.
 */
package com.appyet.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bima.app.R;

import java.util.List;

import app.ui.base.BaseActivity;
import app.webui.WebViewUiController;

/**
 * The in-app browser: shows the page of the "URL" extra; its UI controller shows the user the prompts and messages of
 * the page.
 */
public class WebBrowserActivity extends BaseActivity {

    public WebView webView;
    public WebViewUiController uiController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        uiController = new WebViewUiController(this);
        // Binding the controller to the web view lets the page's dialogs and messages reach the
        // user through it.
        uiController.bindSupportWebParent(webView, this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the page itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                openInApp(view, url);
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    /**
     * A link the browser cannot show (mailto:, tel:, market: ...) opens in the app the user picks.
     */
    public void openInApp(WebView view, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Every activity that can take ACTION_VIEW for this URI.
        final List<ResolveInfo> apps = getPackageManager().queryIntentActivities(intent, 0);
        if (apps.isEmpty()) {
            uiController.onShowMessage(getString(R.string.no_app_for_link), "openInApp");
            return;
        }
        String[] names = new String[apps.size()];
        for (int i = 0; i < names.length; i++) {
            // Labels are built in the same order as apps, so the index picked maps back to its
            // app.
            names[i] = apps.get(i).loadLabel(getPackageManager()).toString();
        }
        uiController.onSelectItemsPrompt(view, url, names, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.what is the index picked; a negative value starts nothing.
                if (msg.what >= 0) {
                    ActivityInfo app = apps.get(msg.what).activityInfo;
                    // setClassName sends the intent straight to the chosen activity rather than
                    // through the system chooser.
                    startActivity(intent.setClassName(app.packageName, app.name));
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Goes back in page history first; only at the first page does Back leave the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
