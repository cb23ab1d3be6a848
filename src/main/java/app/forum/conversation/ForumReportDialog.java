package app.forum.conversation;

import com.bima.app.R;

import g.a.a.f.d_2;
import g.a.a.p_2;

public class ForumReportDialog implements Runnable {

	final ForumThreadFragment2 fragment;
	final String postId;

    public ForumReportDialog(ForumThreadFragment2 fragment, String postId) {
        this.fragment = fragment;
        this.postId = postId;
    }

    @Override
    public void run() {

    	// Return if no post is found for the id
    	if (ForumThreadFragment2.findPostFor(fragment, postId) == null)
    		return;

		final d_2 builder = new d_2(fragment
				.getActivity());
        builder.q(R.string.report);
        builder.d(R.layout.forum_report_dialog_edittext, false);
        builder.l(R.string.submit);
        builder.b(new ReportDialogCallback(this));
        builder.j(R.string.cancel);
        builder.p(p_2.DARK);
        builder.n();
    }
}
