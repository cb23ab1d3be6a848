/*
 * Replaces a menu item's icon with a tinted copy in the given color resource's color; a null item
 * or an item without an icon is left unchanged.
 */
package app.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints the icons of menu items.
 */
public class MenuIconTinter {

    public static void tint(Context context, MenuItem item, int colorRes) {
        if (item == null || item.getIcon() == null) {
            return;
        }
        // mutate gives this drawable its own state, so the tint does not spread to other users of
        // the same icon.
        Drawable icon = DrawableCompat.wrap(item.getIcon()).mutate();
        DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorRes));
        item.setIcon(icon);
    }
}
