/*
 * Runnable that builds and shows a dark dialog for editing a post's title. The dialog has submit
 * and cancel buttons and a custom text field filled in with the post's current title. Button
 * presses go to EditTitleDialogCallback, which reads fragment and postId from this object to send
 * the new title.
 */
package app.forum.conversation;

import android.content.DialogInterface;
import android.widget.EditText;

import com.bima.app.R;

import app.core.net.model.ForumPost;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.Theme;

public class ForumEditTitleDialog implements Runnable {

	/**
	 * Package-visible so the callback and submit runnable can reach the fragment and post id.
	 */
	final ForumThreadPageFragment fragment;
	final String postId;
    private final ForumPost post;

    public ForumEditTitleDialog(ForumThreadPageFragment fragment, String postId, ForumPost post) {
        this.fragment = fragment;
        this.postId = postId;
        this.post = post;
    }

    @Override
    public void run() {

        final Builder builder = new Builder(fragment.getActivity());
        builder.title(R.string.edit_title);
        builder.customView(R.layout.forum_moderate_edit_topic_title_edittext, false);
        builder.positiveText(R.string.submit);
        builder.showListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg) {
            }
        });
        builder.callback(new EditTitleDialogCallback(this));
        builder.negativeText(R.string.cancel);
        builder.theme(Theme.DARK);

        // Building without showing makes the custom view available, so the text field can be
        // filled in before the dialog appears.
        MaterialDialog d = builder.build();
        EditText editText = d.getCustomView().findViewById(R.id.text);
        editText.setText(post.title);
        d.show();
    }
}
