package com.just.agentweb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Stand-in for AgentWeb's default UI controller (com.just.agentweb, not served): the prompts and messages a web page
 * gives rise to are shown to the user in the activity the host binds.
 */
public class AgentWebUIControllerImplBase {

    protected String TAG = getClass().getSimpleName();

    protected Activity mActivity;

    /** The host hands the controller the view holding its WebView and the activity that shows it. */
    public void bindSupportWebParent(View webParent, Activity activity) {
        mActivity = activity;
    }

    /** Lets the user pick one of the items; the callback gets the index picked as msg.what, or -1 on cancel. */
    public void onSelectItemsPrompt(WebView view, String url, String[] items, final Handler.Callback callback) {
        new AlertDialog.Builder(mActivity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(callback, which);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        send(callback, -1);
                    }
                })
                .show();
    }

    /** A short message; the download's own messages are not shown. */
    public void onShowMessage(String message, String from) {
        if (from != null && from.contains("performDownload")) {
            return;
        }
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    private static void send(Handler.Callback callback, int what) {
        Message message = Message.obtain();
        message.what = what;
        callback.handleMessage(message);
    }
}
