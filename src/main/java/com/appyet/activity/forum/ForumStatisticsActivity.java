/*
 * Forum host screen titled with the statistics string, showing ForumStatisticsFragment.
 * ForumHostActivity hands the fragment the intent's extras, so ARG_MODULE_ID reaches it as an
 * argument.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bima.app.R;

import app.forum.conversation.ForumStatisticsFragment;

/**
 * The statistics of a forum board (ARG_MODULE_ID).
 */
public class ForumStatisticsActivity extends ForumHostActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.statistics);
    }

    @Override
    public Fragment createFragment() {
        return new ForumStatisticsFragment();
    }
}
