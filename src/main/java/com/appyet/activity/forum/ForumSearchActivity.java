/*
 * Shows the topics matching a search in the forum host, titled with the query. createFragment
 * builds the list's arguments itself, so ForumHostActivity does not copy the intent extras over
 * them. A chosen topic opens through the inherited onTopicSelected.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.feed.model.FeedTypes;
import app.forum.conversation.ForumTopicFragment;

/**
 * The topics of a forum that match a search (ARG_MODULE_ID, ARG_SEARCH_QUERY); a topic opens its pages here.
 */
public class ForumSearchActivity extends ForumHostActivity implements ForumTopicFragment.OnTopicSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Override
    public Fragment createFragment() {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
        args.putSerializable("ARG_DISPLAY_MODE", FeedTypes.FeedFilter.Search);
        args.putString("ARG_SEARCH_QUERY", getIntent().getStringExtra("ARG_SEARCH_QUERY"));
        Fragment fragment = new ForumTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
