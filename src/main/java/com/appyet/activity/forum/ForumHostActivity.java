package com.appyet.activity.forum;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bima.app.R;

import app.forum.conversation.ForumPagerFragment;
import app.ui.base.BaseActivity;
import app.util.ColorUtils;

/**
 * A forum screen: a toolbar with the up arrow over the screen's fragment, which gets the intent's extras (the module,
 * ARG_MODULE_ID, and the rest) as its arguments unless it has its own.
 */
public abstract class ForumHostActivity extends BaseActivity {

    public abstract Fragment createFragment();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The theme's action bar colour, as on the main screen (the forum screens tint their menu icons and tabs for it)
        String actionBarColor = appContext.themeManager.getTheme().ActionBarBgColor;
        int contrastColor = ColorUtils.getContrastColorForHex(actionBarColor);
        // A white contrast colour means a dark bar, so the light arrows are used.
        boolean lightIcons = contrastColor == Color.WHITE;
        setActionBarColor(Color.parseColor(actionBarColor));
        toolbar.setTitleTextColor(contrastColor);
        // In right-to-left layouts the up arrow points right.
        getSupportActionBar().setHomeAsUpIndicator(appContext.isRtl() ? (lightIcons ? R.drawable.arrow_right_light : R.drawable.arrow_right_dark)
                : (lightIcons ? R.drawable.arrow_left_light : R.drawable.arrow_left_dark));
        // Only on a fresh start. After a restore the fragment manager brings the fragment back,
        // and adding another would stack two.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment();
            // A fragment that built its own arguments keeps them, as in ForumSearchActivity. Any
            // other fragment gets all the intent extras.
            if (fragment.getArguments() == null) {
                fragment.setArguments(getIntent().getExtras());
            }
            // The "content" tag is how subclasses find this fragment again, as in
            // ForumConversationActivity.onActivityResult.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "content").commit();
        }
    }

    // A topic of a list on this screen opens its pages here (ForumTopicFragment.OnTopicSelectedListener)
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        // The topic pages replace the list and go on the back stack, so back returns to the list.
        // The title becomes the forum's.
        Fragment fragment = ForumPagerFragment.newInstance(moduleId, forumId, topicId);
        setTitle(appContext.forumContext.config.title);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as back, so it pops a pushed fragment before it leaves the screen.
        onBackPressed();
        return true;
    }
}
