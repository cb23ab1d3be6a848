package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bima.app.R;

import app.forum.conversation.ForumPeopleFragment;

/**
 * The members of a forum board (ARG_MODULE_ID) who are online; a member opens the profile.
 */
public class ForumPeopleActivity extends ForumHostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.people);
    }

    /**
     * The fragment sets no arguments, so it gets ARG_MODULE_ID through the intent extras.
     */
    @Override
    public Fragment createFragment() {
        return new ForumPeopleFragment();
    }
}
