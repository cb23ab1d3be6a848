/*
 * Opens a bottom sheet dialog and keeps the application context from attach time. The dim flag is
 * read only once, when the dialog is built, so dimBackground must be set before the sheet is
 * shown.
 */
package app.explore;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.appyet.context.ApplicationContext;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * A bottom sheet of options over a screen, which it dims unless dimBackground is off.
 */
public class OptionsBottomSheetFragment extends BottomSheetDialogFragment {

    public ApplicationContext context;
    public boolean dimBackground = true;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = (ApplicationContext) activity.getApplicationContext();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (!dimBackground) {
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the sheet at full brightness.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }
}
