package com.appyet.activity.forum;

import app.ui.base.BaseActivity;

/**
 * The profile of a forum member (ARG_MODULE_ID, ARG_USER_NAME, ARG_USER_ID): a screen of the forum account half, which brings its content.
 */
public class ForumProfileActivity extends BaseActivity {
}
