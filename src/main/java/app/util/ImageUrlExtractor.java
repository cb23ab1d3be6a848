package app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUrlExtractor {

    /**
     * src must be quoted with ' or ". Other attributes may come before it, and tag case is
     * ignored.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE);

    /**
     * The src URLs of the img tags of an HTML text, in order.
     */
    public static List<String> extract(String html) {
        List<String> urls = new ArrayList<>();
        // A null text gives an empty list.
        if (html != null) {
            Matcher m = IMG_SRC.matcher(html);
            while (m.find()) {
                urls.add(m.group(1));
            }
        }
        return urls;
    }
}
