package app.forum.conversation;

import app.util.PixelLog;
import g.a.a.f;
import g.a.a.f.e_2;

/**
 * Handles interaction with a report post dialog. Sends report to forum with
 * input text.
 *
 */
public class ReportDialogCallback extends e_2 {

	final ForumReportDialog reportDialog;

	public ReportDialogCallback(ForumReportDialog reportDialog) {
		this.reportDialog = reportDialog;
	}

	@Override
	public void b(
			f dialog) {
		super.b(dialog);
	}

	/**
	 * Checks if report text has been entered. If true, sends report.
	 *
	 */
	@Override
	public void d(
			f dialog) {
		super.d(dialog);
		try {
			// run on UI thread
			reportDialog.fragment.getActivity().runOnUiThread(new ReportSubmitRunnable(this, dialog));
		} catch (Exception e) {
			PixelLog.logException(e);
		}
	}
}
