package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bima.app.R;

import app.forum.conversation.ForumMessageTabFragment;

/**
 * The private-message boxes of a forum member (ARG_MODULE_ID), one tab each.
 */
public class ForumMessageActivity extends ForumHostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.messages);
    }

    /**
     * The fragment sets no arguments, so it gets ARG_MODULE_ID and the other extras from
     * ForumHostActivity.
     */
    @Override
    public Fragment createFragment() {
        return new ForumMessageTabFragment();
    }
}
