/*
 * Replies to a topic or edits a post, the mode set by ARG_IS_EDIT_MODE. With ARG_POST_ID, LoadTask
 * fetches either the raw post to edit or a quote of it and fills the fields. SendTask then saves
 * the edit or posts the signed reply. Both tasks read the ids and mode stored in onCreate, and
 * every send ends in ForumNewTopicActivity.showResult.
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
import app.core.net.model.ForumPost;
import app.ui.base.BaseActivity;
import app.util.PixelLog;

/**
 * Replies to a topic (ARG_MODULE_ID, ARG_FORUM_ID, ARG_TOPIC_ID), quoting a post when ARG_POST_ID is given, or edits
 * that post when ARG_IS_EDIT_MODE is; answers RESULT_FIRST_USER once the board took it.
 */
public class ForumReplyPostActivity extends BaseActivity {

    public long moduleId;
    public String forumId, topicId, postId;
    public boolean editMode;
    public EditText subject, body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_post_editor);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        forumId = getIntent().getStringExtra("ARG_FORUM_ID");
        topicId = getIntent().getStringExtra("ARG_TOPIC_ID");
        postId = getIntent().getStringExtra("ARG_POST_ID");
        editMode = getIntent().getBooleanExtra("ARG_IS_EDIT_MODE", false);
        setTitle(editMode ? R.string.edit_post : R.string.reply);
        subject = findViewById(R.id.subject);
        body = findViewById(R.id.body);
        // Without a post id the editor starts empty. With one, the load runs in the background,
        // and its text replaces whatever the fields hold when it arrives.
        if (postId != null) {
            new LoadTask().execute();
        }
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the body is required; the subject may be empty.
                if (TextUtils.isEmpty(body.getText().toString().trim())) {
                    body.setError(getString(R.string.required));
                    return;
                }
                new SendTask().execute();
            }
        });
    }

    // The quoted post, or the post to edit
    public class LoadTask extends BackgroundTask<Void, Void, ForumPost> {
        @Override
        public ForumPost doInBackground(Void... params) {
            try {
                if (editMode) {
                    // Edit mode loads the stored post itself, title and raw content, rather than a
                    // quote.
                    return appContext.forumManager.getRawPost(moduleId, postId);
                }
                // A quote fills only content, so title stays null and onPostExecute empties the
                // subject. The trailing newline starts the reply on the line after the quote.
                ForumPost quote = new ForumPost();
                quote.content = appContext.forumManager.getQuotePost(moduleId, postId) + "\n";
                return quote;
            } catch (Exception ex) {
                PixelLog.logException(ex);
                return null;
            }
        }

        @Override
        public void onPostExecute(ForumPost post) {
            // Null means the load threw and was logged; the fields are left as they were.
            if (post == null) {
                Toast.makeText(ForumReplyPostActivity.this, R.string.standard_error_message, Toast.LENGTH_LONG).show();
                return;
            }
            subject.setText(post.title);
            body.setText(post.content);
        }
    }

    public class SendTask extends BackgroundTask<Void, Void, ForumApi.ApiResult> {
        @Override
        public ForumApi.ApiResult doInBackground(Void... params) {
            if (editMode) {
                // An edit is saved without the signature; only a new reply is passed through
                // signPost.
                return appContext.forumManager.saveRawPost(moduleId, postId, subject.getText().toString(), body.getText().toString());
            }
            return appContext.forumManager.replyPost(moduleId, forumId, topicId, subject.getText().toString(), appContext.preferences.signPost(moduleId, body.getText().toString()));
        }

        @Override
        public void onPostExecute(ForumApi.ApiResult result) {
            if (result.success) {
                // The returned intent carries the edit flag, so the caller can tell an edit from a
                // new reply. showResult then sets the same result and finishes.
                getIntent().putExtra("ARG_IS_EDIT_MODE", editMode);
                setResult(RESULT_FIRST_USER, getIntent());
            }
            ForumNewTopicActivity.showResult(ForumReplyPostActivity.this, result);
        }
    }
}
