/*
 * Runnable that shows a dark report dialog with a custom text field for the reason. It does so
 * only if the fragment finds a post for the given id. ReportDialogCallback later reads fragment
 * and postId from this object to send the report.
 */
package app.forum.conversation;

import com.bima.app.R;

import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.afollestad.materialdialogs.Theme;

public class ForumReportDialog implements Runnable {

	final ForumThreadPageFragment fragment;
	final String postId;

    public ForumReportDialog(ForumThreadPageFragment fragment, String postId) {
        this.fragment = fragment;
        this.postId = postId;
    }

    @Override
    public void run() {

    	// Return if no post is found for the id
    	if (fragment.findPost(postId) == null)
    		return;

		final Builder builder = new Builder(fragment
				.getActivity());
        builder.title(R.string.report);
        builder.customView(R.layout.forum_report_dialog_edittext, false);
        builder.positiveText(R.string.submit);
        builder.callback(new ReportDialogCallback(this));
        builder.negativeText(R.string.cancel);
        builder.theme(Theme.DARK);
        builder.show();
    }
}
