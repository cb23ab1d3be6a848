/*
 * Reads the title typed into the dialog's text field and trims it. A blank title marks the field
 * as required; any other title starts the fragment's EditTitleTask with the dialog's post id.
 */
package app.forum.conversation;

import android.text.TextUtils;
import android.widget.EditText;

import com.bima.app.R;

import com.afollestad.materialdialogs.MaterialDialog;

public class EditTitleSubmitRunnable implements Runnable {

    private final EditTitleDialogCallback callback;
    private final MaterialDialog dialog;

    public EditTitleSubmitRunnable(EditTitleDialogCallback callback, MaterialDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void run() {

        EditText text = dialog.findViewById(R.id.text);
        // Trimming makes a title of only spaces, such as "   ", empty, so it is rejected as well.
        final String title = text.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            text.setError(callback.editDialog.fragment.getString(R.string.required));
        } else {
            // Clears a "required" error left over from an earlier blank submit.
            text.setError(null);
            callback.editDialog.fragment.new EditTitleTask(callback.editDialog.postId,
                    title).execute(new Void[]{});
        }
    }
}
