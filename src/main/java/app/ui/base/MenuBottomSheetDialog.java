/*
 * Sizes the bottom sheet dialog's window once it is created. The width is the shorter screen side,
 * capped by a dimension resource, and the height fills the screen.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.bima.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class MenuBottomSheetDialog extends BottomSheetDialog {

    public MenuBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        int menuWidth = Math.min(screenWidth, screenHeight);
        int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.menu_bottom_sheet_max_width);
        // For example, a 1080x2340 screen with a 600 px cap gives min(1080, 2340) = 1080, which is
        // then capped to 600.
        menuWidth = maxWidth <= menuWidth ? maxWidth : menuWidth;
        // A zero or negative result falls back to a match-parent width.
        menuWidth = menuWidth > 0 ? menuWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setLayout(menuWidth,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
    }
}
