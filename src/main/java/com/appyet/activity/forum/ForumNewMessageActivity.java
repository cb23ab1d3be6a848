package com.appyet.activity.forum;

import android.os.Bundle;

import com.bima.app.R;

import ads.banner.ForumApi;

/**
 * A private message to forum members (ARG_MODULE_ID; ARG_USER_NAME fills in the recipient); answers
 * RESULT_FIRST_USER once the board took it.
 */
public class ForumNewMessageActivity extends ForumNewConversationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the title the parent set in its onCreate.
        setTitle(R.string.new_message);
    }

    /**
     * Always creates a private message. The form and its checks are the parent's.
     */
    @Override
    public ForumApi.ApiResult send() {
        return appContext.forumManager.createMessage(moduleId, recipients.getText().toString(), subject.getText().toString().trim(), body.getText().toString());
    }
}
