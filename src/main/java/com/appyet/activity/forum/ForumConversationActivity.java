/*
 * Hosts a member's conversation inbox in the forum screen and swaps in one conversation when it is
 * opened. ForumHostActivity's onCreate builds the toolbar and adds the inbox under the tag
 * "content". This class then sets the title. An opened conversation replaces the inbox on the back
 * stack.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bima.app.R;

import app.forum.conversation.ForumConversationBoxFragment;
import app.forum.conversation.ForumConversationFragment;

/**
 * The conversations of a forum member (ARG_MODULE_ID); one opens its pages here.
 */
public class ForumConversationActivity extends ForumHostActivity implements ForumConversationBoxFragment.OnConversationOpenedListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which has already installed the toolbar as the action bar, so
        // the title shows there.
        setTitle(R.string.conversations);
    }

    @Override
    public Fragment createFragment() {
        // The inbox gets no arguments of its own, so ForumHostActivity hands it the intent's
        // extras, ARG_MODULE_ID among them.
        return new ForumConversationBoxFragment();
    }

    @Override
    public void onConversationOpened(Long moduleId, String conversationId) {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", moduleId);
        args.putString("ARG_CONVERSATION_ID", conversationId);
        args.putInt("ARG_POSITION", 0);
        Fragment fragment = new ForumConversationFragment();
        fragment.setArguments(args);
        // Added to the back stack, so back or the up arrow (which calls onBackPressed) returns to
        // the inbox.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
    }

    // The inbox started a new conversation (request 8) through this activity: it reloads on success
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looked up by the tag ForumHostActivity gave the first fragment; null when no fragment
        // has that tag.
        Fragment box = getSupportFragmentManager().findFragmentByTag("content");
        if (requestCode == 8 && box != null) {
            box.onActivityResult(requestCode, resultCode, data);
        }
    }
}
