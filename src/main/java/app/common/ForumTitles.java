package app.common;

import android.content.Context;
import android.text.Html;

/**
 * The text shown for a module or forum name.
 */
public class ForumTitles {

    /**
     * The name with its HTML entities decoded; "" for null.
     */
    public static String localize(Context context, String name) {
        if (name == null) {
            return "";
        }
        // FROM_HTML_MODE_LEGACY needs API 24. Tags are stripped as well as entities decoded, e.g.
        // "A &amp; B" becomes "A & B".
        return Html.fromHtml(name, Html.FROM_HTML_MODE_LEGACY).toString();
    }
}
