package com.appyet.activity.forum;

import app.ui.base.BaseActivity;

/**
 * The statistics of a forum board (ARG_MODULE_ID): a screen of the forum account half, which brings its content.
 */
public class ForumStatisticsActivity extends BaseActivity {
}
