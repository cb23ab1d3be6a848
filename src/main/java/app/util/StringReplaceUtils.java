/*
 * Replaces every occurrence of a substring in a StringBuilder, in place.
 */
package app.util;

public class StringReplaceUtils
{
	public static StringBuilder replaceAll(StringBuilder sb, String find, String replace) {
        int index = sb.indexOf(find);
        while (index >= 0) {
            sb = sb.replace(index, index + find.length(), replace);
            // The search resumes after the inserted text, so a replacement that contains the
            // search text is not matched again: "a" becomes "aa" in "aa", giving "aaaa".
            index = sb.indexOf(find, index + replace.length());
        }

        return sb;
    }	
}
