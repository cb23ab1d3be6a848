package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bima.app.R;

import app.forum.conversation.ForumProfileTabsFragment;
import app.forum.conversation.ForumTopicFragment;

/**
 * The profile of a forum member (ARG_MODULE_ID, ARG_USER_NAME, ARG_USER_ID) with the topics the member started and
 * replied to; a topic opens its pages here.
 */
public class ForumProfileActivity extends ForumHostActivity implements ForumTopicFragment.OnTopicSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String userName = getIntent().getStringExtra("ARG_USER_NAME");
        // Without ARG_USER_NAME the title falls back to the generic profile string.
        if (userName == null) {
            setTitle(R.string.profile);
        } else {
            setTitle(userName);
        }
    }

    /**
     * The fragment gets all the extras as arguments from ForumHostActivity, ARG_USER_NAME and
     * ARG_USER_ID included.
     */
    @Override
    public Fragment createFragment() {
        return new ForumProfileTabsFragment();
    }
}
