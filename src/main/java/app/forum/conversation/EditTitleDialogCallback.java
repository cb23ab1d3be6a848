/*
 * Handles the edit-title dialog's buttons. The positive button passes the dialog to an
 * EditTitleSubmitRunnable on the hosting fragment's UI thread, which checks and submits the title.
 * The negative button only gets the default handling.
 */
package app.forum.conversation;

import app.util.PixelLog;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;

public class EditTitleDialogCallback extends ButtonCallback {

    /**
     * Lets the submit runnable reach the fragment and the post id through this callback.
     */
    final ForumEditTitleDialog editDialog;

    public EditTitleDialogCallback(ForumEditTitleDialog editDialog) {
        this.editDialog = editDialog;
    }

    @Override
    public void onNegative(
            MaterialDialog dialog) {
        super.onNegative(dialog);
    }

    /**
     * Checks if a title has been entered. If true, submits it.
     */
    @Override
    public void onPositive(
            MaterialDialog dialog) {
        super.onPositive(dialog);
        // getActivity() returns null once the fragment is detached, so the exception that follows
        // is logged here rather than thrown.
        try {
            editDialog.fragment.getActivity().runOnUiThread(new EditTitleSubmitRunnable(this, dialog));
        } catch (Exception e) {
            PixelLog.logException(e);
        }
    }
}
