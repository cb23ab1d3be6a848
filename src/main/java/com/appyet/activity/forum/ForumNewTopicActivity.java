/*
 * Opens the shared post editor for a new topic. On submit it sends the trimmed subject and signed
 * body from a background task. showResult is also used by the package's other editors to end a
 * send: on success it returns RESULT_FIRST_USER and finishes, otherwise it toasts the board's
 * message.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bima.app.R;

import ads.banner.ForumApi;
import app.common.BackgroundTask;
import app.ui.base.BaseActivity;

/**
 * Starts a topic in a forum (ARG_MODULE_ID, ARG_FORUM_ID); answers RESULT_FIRST_USER once the board took it.
 */
public class ForumNewTopicActivity extends BaseActivity {

    public long moduleId;
    public String forumId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_post_editor);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.new_topic);
        // 0 when the intent has no module id; ARG_FORUM_ID may be null.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        forumId = getIntent().getStringExtra("ARG_FORUM_ID");
        final EditText subject = findViewById(R.id.subject);
        final EditText body = findViewById(R.id.body);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the subject is required; an empty body is sent as it is.
                if (TextUtils.isEmpty(subject.getText().toString().trim())) {
                    subject.setError(getString(R.string.required));
                    return;
                }
                new BackgroundTask<Void, Void, ForumApi.ApiResult>() {
                    @Override
                    public ForumApi.ApiResult doInBackground(Void... params) {
                        // The body passes through preferences.signPost for this module before it
                        // is sent.
                        return appContext.forumManager.newTopic(moduleId, forumId, subject.getText().toString().trim(), appContext.preferences.signPost(moduleId, body.getText().toString()));
                    }

                    @Override
                    public void onPostExecute(ForumApi.ApiResult result) {
                        showResult(ForumNewTopicActivity.this, result);
                    }
                }.execute();
            }
        });
    }

    // Done when the board took the post, else its message
    public static void showResult(BaseActivity activity, ForumApi.ApiResult result) {
        if (result.success) {
            // Returning the caller's own intent gives back the extras it sent, such as the module
            // and forum ids, together with anything a caller of showResult added.
            activity.setResult(RESULT_FIRST_USER, activity.getIntent());
            activity.finish();
        } else {
            // A null or empty message falls back to the standard error text. The activity stays
            // open so the post can be sent again.
            Toast.makeText(activity, TextUtils.isEmpty(result.message) ? activity.getString(R.string.standard_error_message) : result.message,
                    Toast.LENGTH_LONG).show();
        }
    }
}
