package com.appyet.activity.forum;

import app.ui.base.BaseActivity;

/**
 * A new conversation with a forum member (ARG_MODULE_ID, ARG_USER_NAME) or a reply to one (ARG_CONVERSATION_ID): a screen of the forum account half, which brings its content.
 */
public class ForumNewConversationActivity extends BaseActivity {
}
