/*
 * A UI controller for AgentWeb that keeps the library's default behaviour. It passes
 * item-selection prompts to the base class unchanged and echoes shown messages to the Android info
 * log.
 */
package app.webui;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.just.agentweb.AgentWebUIControllerImplBase;

public class WebViewUiController extends AgentWebUIControllerImplBase
{

    public Activity activity;

    public WebViewUiController(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectItemsPrompt(WebView view, String url, String[] items, Handler.Callback callback) {
        super.onSelectItemsPrompt(view, url, items, callback);
    }

    @Override
    public void onShowMessage(String message, String from) {
        super.onShowMessage(message, from);
        // TAG is not declared in this class, so it comes from the AgentWeb base class. The message
        // is logged after the base class has shown it.
        Log.i(TAG, "message:" + message);
    }
}
