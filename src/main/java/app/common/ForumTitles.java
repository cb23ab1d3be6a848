package app.common;

import android.content.Context;
import android.text.Html;

/**
 * The text shown for a module or forum name.
 */
public class ForumTitles {

    public static final String STRING_KEY_PREFIX = "@string/";

    /**
     * The name with its HTML entities decoded; a name "@string/key" is the app's string of that key; "" for null.
     */
    public static String localize(Context context, String name) {
        if (name == null) {
            return "";
        }
        if (name.startsWith(STRING_KEY_PREFIX)) {
            int id = context.getResources().getIdentifier(name.substring(STRING_KEY_PREFIX.length()), "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
