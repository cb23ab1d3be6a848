package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bima.app.R;

import app.forum.conversation.ForumSettingsFragment;

/**
 * The settings of a forum module (ARG_MODULE_ID): the signature of the posts.
 */
public class ForumSettingsActivity extends ForumHostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.forum_settings);
    }

    /**
     * The fragment sets no arguments, so it gets ARG_MODULE_ID through the intent extras.
     */
    @Override
    public Fragment createFragment() {
        return new ForumSettingsFragment();
    }
}
