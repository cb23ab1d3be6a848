package app.forum.conversation;

import app.util.PixelLog;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;

/**
 * Handles interaction with a report post dialog. Sends report to forum with
 * input text.
 *
 */
public class ReportDialogCallback extends ButtonCallback {

	/**
	 * Package-visible so ReportSubmitRunnable can reach the fragment and postId.
	 */
	final ForumReportDialog reportDialog;

	public ReportDialogCallback(ForumReportDialog reportDialog) {
		this.reportDialog = reportDialog;
	}

	@Override
	public void onNegative(
			MaterialDialog dialog) {
		super.onNegative(dialog);
	}

	/**
	 * Checks if report text has been entered. If true, sends report.
	 *
	 */
	@Override
	public void onPositive(
			MaterialDialog dialog) {
		super.onPositive(dialog);
		// If the fragment is detached, getActivity() is null; the exception is logged and no
		// report is sent.
		try {
			// run on UI thread
			reportDialog.fragment.getActivity().runOnUiThread(new ReportSubmitRunnable(this, dialog));
		} catch (Exception e) {
			PixelLog.logException(e);
		}
	}
}
