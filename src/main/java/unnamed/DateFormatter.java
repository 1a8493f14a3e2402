package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.mivitra.xcar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the server sends them (ISO 8601 in UTC, e.g. "2024-03-07T09:05:00.000Z") and as the
 * screens show them.
 */
public class DateFormatter {
    private static final String SERVER = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String PICKER = "MM/dd/yyyy";
    private static final String PROFILE = "MMM dd, yyyy";

    private static SimpleDateFormat format(String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format;
    }

    private static Date parse(String date, String pattern, TimeZone zone) {
        try {
            return date == null ? null : format(pattern, zone).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String timePattern(Context context) {
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    /**
     * A time in the server's form.
     */
    public static String formatDatePickUpTime(Date date) {
        return format(SERVER, TimeZone.getTimeZone("UTC")).format(date);
    }

    /**
     * A server time shown in the given time zone (the device's when empty), e.g. "Mar 07, 2024
     * 04:05 PM"; a text that is not a server time (such as "Now") is returned as it is.
     */
    public static String formatDate(String date, String timezone, Context context) {
        Date parsed = parse(date, SERVER, TimeZone.getTimeZone("UTC"));
        if (parsed == null) {
            return date;
        }
        TimeZone zone = TextUtils.isEmpty(timezone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
        return format(PROFILE + " " + timePattern(context), zone).format(parsed);
    }

    public static String formatDate(String date, Context context) {
        return formatDate(date, null, context);
    }

    /**
     * A birth date as the date picker stores it (MM/dd/yyyy) or as the profile shows it.
     */
    public static Date parseDate(String date) {
        Date parsed = parse(date, PICKER, TimeZone.getDefault());
        return parsed != null ? parsed : parse(date, PROFILE, TimeZone.getDefault());
    }

    /**
     * A birth date (MM/dd/yyyy) as the profile shows it, e.g. "Mar 07, 1990".
     */
    public static String formatDateProfile(String date) {
        Date parsed = parseDate(date);
        return parsed == null ? date : format(PROFILE, TimeZone.getDefault()).format(parsed);
    }

    /**
     * A server time as a short local date, e.g. "03/07/24".
     */
    public static String formatDateYY(String date) {
        Date parsed = parse(date, SERVER, TimeZone.getTimeZone("UTC"));
        return parsed == null ? date : format("MM/dd/yy", TimeZone.getDefault()).format(parsed);
    }

    /**
     * An inbox time: the time of day for today's messages, else the date.
     */
    public static String formatDateInBox(String date, Context context) {
        Date parsed = parse(date, SERVER, TimeZone.getTimeZone("UTC"));
        if (parsed == null) {
            return date;
        }
        String pattern = DateUtils.isToday(parsed.getTime()) ? timePattern(context) : "MMM dd";
        return format(pattern, TimeZone.getDefault()).format(parsed);
    }

    /**
     * A duration in whole minutes, rounded up, plus the given extra minutes, e.g. "5 min".
     */
    public static String getMin(long seconds, int extraMinutes, Context context) {
        long minutes = (seconds + 59) / 60 + extraMinutes;
        return context.getString(R.string.core_minutes, minutes);
    }
}
