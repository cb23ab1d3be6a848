/*
 * Reads the report reason typed into the dialog and trims it. A blank reason marks the field as
 * required; any other reason starts the fragment's ReportTask for the dialog's post id.
 */
package app.forum.conversation;

import android.text.TextUtils;
import android.widget.EditText;

import com.bima.app.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class ReportSubmitRunnable implements Runnable {
    private final ReportDialogCallback callback;
    private final MaterialDialog dialog;

    public ReportSubmitRunnable(ReportDialogCallback callback, MaterialDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void run() {

        EditText text = dialog.findViewById(R.id.text);
        // Trimming makes a reason of only spaces empty, so it is rejected too.
        final String reason = text.getText().toString().trim();

        if (TextUtils.isEmpty(reason)) {
            text.setError(callback.reportDialog.fragment.getString(R.string.required));
        } else {
            // Removes a "required" error shown by an earlier blank submit.
            text.setError(null);
            callback.reportDialog.fragment.new ReportTask(callback.reportDialog.postId,
                    reason).execute(new Void[]{});
        }
    }
}
