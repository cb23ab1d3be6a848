package app.forum.conversation;

import app.util.PixelLog;
import g.a.a.f;
import g.a.a.f.e_2;

public class EditTitleDialogCallback extends e_2 {

    final ForumEditTitleDialog editDialog;

    public EditTitleDialogCallback(ForumEditTitleDialog editDialog) {
        this.editDialog = editDialog;
    }

    @Override
    public void b(
            f dialog) {
        super.b(dialog);
    }

    /**
     * Checks if a title has been entered. If true, submits it.
     */
    @Override
    public void d(
            f dialog) {
        super.d(dialog);
        try {
            editDialog.fragment.getActivity().runOnUiThread(new EditTitleSubmitRunnable(this, dialog));
        } catch (Exception e) {
            PixelLog.logException(e);
        }
    }
}
