/*
 * Builds a vertical list of TextView rows. An optional title row comes from the constructor, and
 * inflateMenu then adds one row per visible menu item. Each item row shows the item's title and
 * icon, and hands that item to the listener when tapped. The dark flag picks the dark or light
 * title colour for every row.
 */
package lib.bottomsheet;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.bima.app.R;

import java.util.ArrayList;

/**
 * The items of a menu resource as rows of a bottom sheet; a tap on a row hands its item to the listener.
 */
public class BottomSheetMenuView extends LinearLayout {

    public enum MenuType {
        LIST
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public final OnMenuItemClickListener listener;
    public final boolean dark;

    public BottomSheetMenuView(Context context, MenuType type, CharSequence title, OnMenuItemClickListener listener, boolean dark) {
        super(context);
        this.listener = listener;
        this.dark = dark;
        setOrientation(VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        // The title row gets no click listener, so tapping it does nothing.
        if (title != null) {
            addView(createRow(title));
        }
    }

    /**
     * Shows the menu's visible items, then one item for each of the extra titles.
     */
    public void inflateMenu(int menuRes, ArrayList<String> extra) {
        MenuBuilder menu = new MenuBuilder(getContext());
        // Inflating into a MenuBuilder turns the resource into MenuItem objects with their icons
        // and visibility, without showing any menu.
        new MenuInflater(getContext()).inflate(menuRes, menu);
        // A null list throws NullPointerException here. The extra items come after the resource's
        // items and are added by title only, so they have no icon.
        for (String title : extra) {
            menu.add(title);
        }
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = createRow(item.getTitle());
            // Items without an icon get no drawable; icons are drawn at their intrinsic size.
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener's boolean result is not used here.
                    listener.onMenuItemClick(item);
                }
            });
            addView(row);
        }
    }

    public TextView createRow(CharSequence text) {
        TextView row = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Every row, including the title row, takes its text colour from the dark flag.
        row.setTextColor(getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title));
        row.setText(text);
        return row;
    }
}
