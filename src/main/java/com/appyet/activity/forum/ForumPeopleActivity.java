package com.appyet.activity.forum;

import app.ui.base.BaseActivity;

/**
 * The members of a forum board (ARG_MODULE_ID): a screen of the forum account half, which brings its content.
 */
public class ForumPeopleActivity extends BaseActivity {
}
