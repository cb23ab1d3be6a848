/*
 * Confirms deleting a post: when the dialog's positive button is pressed, it hands itself to a
 * DeletePostConfirmRunnable on the fragment's activity UI thread. Any other button does nothing
 * here.
 */
package app.forum.conversation;

import android.content.DialogInterface;

import app.core.net.model.ForumPost;

/**
 * DialogInterface callback for deleting a post.
 */
public class DeletePostConfirmListener implements DialogInterface.OnClickListener {

	final ForumThreadPageFragment fragment;
	final ForumPost post;

	public DeletePostConfirmListener(ForumThreadPageFragment fragment, ForumPost post) {
		this.fragment = fragment;
		this.post = post;
	}

	@Override
	public void onClick(DialogInterface di, int buttonOption) {
		if (buttonOption == DialogInterface.BUTTON_POSITIVE)
			fragment.getActivity().runOnUiThread(new DeletePostConfirmRunnable(this));
	}
}
