package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bima.app.R;

import app.feed.model.FeedTypes;
import app.forum.conversation.ForumPagerFragment;
import app.forum.conversation.ForumTopicFragment;
import app.ui.base.BaseActivity;

/**
 * The topics of a forum that match a search (ARG_MODULE_ID, ARG_SEARCH_QUERY); a topic opens its pages here.
 */
public class ForumSearchActivity extends BaseActivity implements ForumTopicFragment.OnTopicSelectedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
        setTitle(query);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            args.putSerializable("ARG_DISPLAY_MODE", FeedTypes.FeedFilter.Search);
            args.putString("ARG_SEARCH_QUERY", query);
            Fragment fragment = new ForumTopicFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", moduleId);
        args.putString("ARG_FORUM_ID", forumId);
        args.putString("ARG_TOPIC_ID", topicId);
        Fragment fragment = new ForumPagerFragment();
        fragment.setArguments(args);
        setTitle(appContext.forumContext.config.title);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
