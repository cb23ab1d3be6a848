package com.appyet.activity.forum;

import app.ui.base.BaseActivity;

/**
 * A private message to a forum member (ARG_MODULE_ID, ARG_USER_NAME): a screen of the forum account half, which brings its content.
 */
public class ForumNewMessageActivity extends BaseActivity {
}
