/*
 * Writes to the Android log under the single tag "pixel". A null message, or an exception without
 * a message, writes nothing to the log.
 */
package app.util;

import android.util.Log;

public class PixelLog {

    public static void warn(String message) {
        final String LOG_TAG = "pixel";
        if (message != null) {
            Log.w(LOG_TAG, message);
        }
    }

    public static void debug(String message) {
        final String LOG_TAG = "pixel";
        if (message != null) {
            Log.d(LOG_TAG, message);
        }
    }

	public static void logError(Error ex)
	{
		final String LOG_TAG = "pixel";
		if (ex != null && ex.getMessage() != null)
		{
			Log.e(LOG_TAG, ex.getMessage());
		}
		// Besides the error-level line, the full stack trace is printed.
		ex.printStackTrace();
	}

	public static void logException(Exception ex)
	{
		final String LOG_TAG = "pixel";
		if (ex != null && ex.getMessage() != null)
		{
			Log.e(LOG_TAG, ex.getMessage());
		}
		ex.printStackTrace();
	}

	/**
	 * Warning level only, with no stack trace.
	 */
	public static void warnException(Exception ex)
	{
		final String LOG_TAG = "pixel";
		if (ex != null && ex.getMessage() != null)
		{
			Log.w(LOG_TAG, ex.getMessage());
		}
	}
}
