/*
 * Parses an int, returning null instead of throwing.
 */
package app.util;

public class NumberUtils {

	public static Integer parseIntOrNull(String str) {
		try {
			// "12" gives 12, while "abc" or null gives null.
			return Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
			return null;
		}
	}
}
