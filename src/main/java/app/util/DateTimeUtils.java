/*
 * Formats dates, times and durations for display and parses colon-separated durations. The date
 * and time formatters use the platform's locale-dependent DateFormat styles and apply the zone
 * only when one is given. A null date or context, or any formatting exception, yields null.
 */
package app.util;

import com.appyet.context.ApplicationContext;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    public static String formatDate(ApplicationContext applicationContext, Date date, TimeZone timeZone) {

        try {
            if (date == null || applicationContext == null)
                return null;

            // MEDIUM style, so the output depends on the default locale. When no zone is passed,
            // the formatter keeps the default zone.
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
            if (timeZone != null) {
                dateFormat.setTimeZone(timeZone);
            }

            return dateFormat.format(date);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String formatDateShort(ApplicationContext applicationContext, Date date, TimeZone timeZone) {

        try {
            if (date == null || applicationContext == null)
                return null;

            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
            if (timeZone != null) {
                dateFormat.setTimeZone(timeZone);
            }

            return dateFormat.format(date);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String formatTime(ApplicationContext applicationContext, Date date, TimeZone timeZone) {
        try {
            if (date == null || applicationContext == null)
                return null;

            // Time only, in the locale's SHORT style, such as hours and minutes without seconds.
            DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            if (timeZone != null) {
                dateFormat.setTimeZone(timeZone);
            }

            return dateFormat.format(date);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Both dates are read in the default time zone, and two instants count as the same day when
     * their year and day-of-year match.
     */
    public static boolean isSameDay(Date date1, Date date2) {

        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTime(date1);
        calendar2.setTime(date2);

        return ((calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) && (calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)));
    }

    public static String formatDuration(long millis) {
		try
		{
			// Splits whole seconds into hours, minutes and seconds. For 3723000 ms: 3723 s gives 3
			// s, then 62 min gives 2 min, then 1 h, so the result is "1:02:03".
			long second = (millis / 1000);

			long [] time = new long [3];

			if (second >= 60)
			{
				time[2] = second % 60;
			}
			else
			{
				time[2] = second;
			}

			second = second / 60;

			if (second >= 60)
			{
				time[1] = second % 60;
			}
			else
			{
				time[1] = second;
			}

			second = second / 60;

			time[0] = second;

			String hour = String.valueOf(time[0]);

			String minute;

			if (time[1]>=10)
			{
				minute = String.valueOf(time[1]);
			}
			else
			{
				minute = "0" + time[1];
			}

			String sec;

			if (time[2]>=10)
			{
				sec = String.valueOf(time[2]);
			}
			else
			{
				sec = "0" + time[2];
			}
			
			// Hours appear only when non-zero: 125000 ms gives "02:05". Hours are not padded.
			if (time[0] > 0)
			{
				return hour + ":" + minute + ":" + sec;
			}
			else
			{
				return minute + ":" + sec;
			}
		}
		catch (Exception ex)
		{
			// Fallback text shown if anything above throws.
			return "--:--";
		}
    }    
	
	/**
	 * Accepts "h:m:s", "m:s" or bare seconds: "1:02:03" gives 3723000. More than three parts, or
	 * any part that isn't a number, gives 0.
	 */
	public static int parseDurationMillis(String itunesDuration) {
		try {
			int secs = 0;
			String[] parts = itunesDuration.split(":");
			
			if (parts.length == 3)
			{
				secs = Integer.parseInt(parts[0]) * 60 * 60 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);				
			}
			else if (parts.length == 2)
			{
				secs = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
			}
			else if (parts.length == 1)
			{
				secs = Integer.parseInt(parts[0]);
				return secs * 1000;
			}
			else
			{
				return 0;
			}
			
			return secs * 1000;
		} catch (Exception e) {
			return 0;
		}
	}    

	public static String defaultToken = "22XH9inECtciY0h";
    
}
