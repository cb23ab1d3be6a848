/*
 * Uses one editor for two jobs, chosen by ARG_CONVERSATION_ID. Without it the recipient and
 * subject fields are used and a new conversation is sent. With it the subject is hidden and the
 * body is posted as a reply. Submit checks the visible fields, runs send on a background task and
 * hands the board's answer to ForumNewTopicActivity.showResult, which finishes on success or shows
 * a toast. Subclasses change what is sent by overriding send, which reads the fields found in
 * onCreate.
 */
package com.appyet.activity.forum;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.bima.app.R;

import ads.banner.ForumApi;
import app.common.BackgroundTask;
import app.ui.base.BaseActivity;

/**
 * Starts a conversation with forum members (ARG_MODULE_ID; ARG_USER_NAME fills in the recipient), or replies to one
 * (ARG_CONVERSATION_ID); answers RESULT_FIRST_USER once the board took it.
 */
public class ForumNewConversationActivity extends BaseActivity {

    public long moduleId;
    public String conversationId;
    public EditText recipients, subject, body;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_post_editor);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // A missing module id reads as 0.
        moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
        conversationId = getIntent().getStringExtra("ARG_CONVERSATION_ID");
        recipients = findViewById(R.id.recipients);
        subject = findViewById(R.id.subject);
        body = findViewById(R.id.body);
        if (conversationId == null) {
            setTitle(R.string.new_conversation);
            recipients.setVisibility(View.VISIBLE);
            // A null ARG_USER_NAME leaves the field empty for the user to fill.
            recipients.setText(getIntent().getStringExtra("ARG_USER_NAME"));
        } else {
            setTitle(R.string.reply);
            subject.setVisibility(View.GONE);
        }
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden fields are skipped, so a reply never asks for the gone subject. Fields
                // are checked in the order recipients, subject, body. The first one that is empty
                // or only whitespace gets the error and stops the send.
                for (EditText field : new EditText[]{recipients, subject, body}) {
                    if (field.getVisibility() == View.VISIBLE && TextUtils.isEmpty(field.getText().toString().trim())) {
                        field.setError(getString(R.string.required));
                        return;
                    }
                }
                new BackgroundTask<Void, Void, ForumApi.ApiResult>() {
                    @Override
                    public ForumApi.ApiResult doInBackground(Void... params) {
                        // The board call runs off the main thread; its result goes to
                        // onPostExecute.
                        return send();
                    }

                    @Override
                    public void onPostExecute(ForumApi.ApiResult result) {
                        ForumNewTopicActivity.showResult(ForumNewConversationActivity.this, result);
                    }
                }.execute();
            }
        });
    }

    /**
     * The subject is trimmed, while recipients and body go as typed. A reply sends only the body,
     * and neither path adds the post signature.
     */
    public ForumApi.ApiResult send() {
        if (conversationId == null) {
            return appContext.forumManager.newConversation(moduleId, recipients.getText().toString(), subject.getText().toString().trim(), body.getText().toString());
        }
        return appContext.forumManager.replyConversation(moduleId, conversationId, body.getText().toString());
    }
}
