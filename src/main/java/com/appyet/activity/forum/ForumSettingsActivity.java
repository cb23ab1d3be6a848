package com.appyet.activity.forum;

import app.ui.base.BaseActivity;

/**
 * The settings of a forum module (ARG_MODULE_ID): a screen of the forum account half, which brings its content.
 */
public class ForumSettingsActivity extends BaseActivity {
}
