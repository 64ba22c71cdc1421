/*
 * Provides time arithmetic and display strings for a programme guide built around a "program day"
 * that starts at 05:00 local time rather than at midnight. withTimeOfDay anchors times to that
 * day, and getProgramDayStart, getCurrentProgramDayStart, getDayOffsetFromNow, isWithinNextDay and
 * the range checks build on it. The calendar-day helpers (isToday, isYesterday, isTomorrow,
 * getDayIndexRelativeToToday) instead compare plain dates in the default time zone. The formatting
 * methods turn epoch milliseconds or second counts into clock, date and duration strings, some of
 * them through localized resources. Every method is static and reads the device clock and time
 * zone, so results change with both.
 */
package app.network;

import android.content.Context;
import android.text.format.Time;

import app.tv.device.R;

import com.dalrera.android.tv.v2.model.content.Program;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {

    public static final long ONE_SECOND_MS = 1000;
    public static final long ONE_MINUTE_MS = ONE_SECOND_MS * 60;
    public static final long ONE_HOUR_MS = ONE_MINUTE_MS * 60;
    public static final long ONE_DAY_MS = ONE_HOUR_MS * 24;
    public static final long THIRTY_DAYS_MS = ONE_DAY_MS * 30;
    public static final long ONE_YEAR_MS = ONE_DAY_MS * 360;
    public static final long ONE_MINUTE_SECONDS = 60;
    public static final long ONE_HOUR_SECONDS = ONE_MINUTE_SECONDS * 60;
    /**
     * Hour at which a program day begins; getProgramDayStart passes it to withTimeOfDay, and
     * isEarlyMorning compares the current hour against it.
     */
    public static final int DEFAULT_DAY_START_HOUR = 5;
    public static final int MIDNIGHT_HOUR = 0;
    public static final int NIGHT_START_HOUR = 21;
    public static final int ZERO_MINUTE = 0;
    public static final int OVERNIGHT_END_HOUR = 2;
    public static final int ZERO_SECOND = 0;

    public static final String PARIS_TIMEZONE_ID = "Europe/Paris";

    private static final Logger LOG = LoggerFactory.getLogger(TimeUtils.class);

    /**
     * Shared by formatEpgPostedTime and created once at class load with the default locale of that
     * moment.
     */
    private static final SimpleDateFormat TIME_FORMAT =  new SimpleDateFormat("HH:mm", Locale.getDefault());
    private static final SimpleDateFormat DATE_FORMAT =  new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    public static final long withTimeOfDay(long dayMs, int hour, int minute) {
        Time time = new Time();
        // Stepping back five hours first makes times from midnight to 04:59 count as the previous
        // day: 03:00 on the 12th becomes 22:00 on the 11th, so the result is built on the 11th.
        time.set(dayMs - 5 * ONE_HOUR_MS);
        // Keeps only that date and replaces the clock with hour:minute:00; with hour 5 the example
        // above gives 05:00 on the 11th.
        time.set(0, minute, hour, time.monthDay, time.month, time.year);
        // Passing false lets toMillis work out daylight saving for the rebuilt wall-clock time
        // instead of ignoring it.
        return time.toMillis(false);
    }

    public static long getProgramDayStart(long utcFromDateMs) {
        return withTimeOfDay(utcFromDateMs, DEFAULT_DAY_START_HOUR, ZERO_MINUTE);
    }

    public static long getNightStartMillis() {
        Calendar startNightHour = Calendar.getInstance();
        // Gives 21:00:00.000 of the current local day, whether or not that moment has already
        // passed.
        startNightHour.set(Calendar.HOUR_OF_DAY, NIGHT_START_HOUR);
        startNightHour.set(Calendar.MINUTE, ZERO_MINUTE);
        startNightHour.set(Calendar.SECOND, ZERO_SECOND);
        startNightHour.set(Calendar.MILLISECOND, 0);
        return startNightHour.getTimeInMillis();
    }

    public static long getTodayStartMillis() {
        Time time = new Time();
        time.set(getCurrentTimeMillis());
        // Keeps only the date, so it returns midnight at the start of today.
        time.set(ZERO_SECOND, ZERO_MINUTE, MIDNIGHT_HOUR, time.monthDay, time.month, time.year);
        return time.toMillis(false);
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentProgramDayStart() {
        // Before 05:00 this is the previous day's 05:00, because withTimeOfDay shifts
        // early-morning times back.
        return getProgramDayStart(getCurrentTimeMillis());
    }


    public static String formatDayAndTime(long timeInMilliseconds) {
        Calendar      calendar      = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());
        calendar.setTimeInMillis(timeInMilliseconds);
        return dateFormatter.format(calendar.getTime());
    }

    public static String formatTime(long timeInMilliseconds) {
        Calendar      calendar      = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

        calendar.setTimeInMillis(timeInMilliseconds);

        return dateFormatter.format(calendar.getTime());
    }

    public static boolean isInFuture(long timeInMillis) {
        return timeInMillis > getCurrentTimeMillis();
    }

    public static boolean isWithinNextDay(long timeInMillis) {
        // True for any time up to and including 24 h after the current program day start, past
        // times included: at 14:00 the bound is 05:00 tomorrow.
        return timeInMillis <= getCurrentProgramDayStart() + ONE_DAY_MS;
    }

    public static String formatDurationUnsigned(long durationMs) {
        return formatDuration(durationMs, false);
    }

    public static long getNextTwoAmMillis() {
        Calendar oneAmClone = Calendar.getInstance();
        oneAmClone.set(Calendar.HOUR_OF_DAY, OVERNIGHT_END_HOUR);
        oneAmClone.set(Calendar.MINUTE, MIDNIGHT_HOUR);
        oneAmClone.set(Calendar.SECOND, MIDNIGHT_HOUR);
        // Moves to the next calendar day unconditionally, so a call at 01:00 returns 02:00 of the
        // following day, 25 hours away.
        oneAmClone.add(Calendar.DAY_OF_YEAR, 1);
        oneAmClone.set(Calendar.MILLISECOND, 0);
        return oneAmClone.getTimeInMillis();
    }

    public static String formatHoursAndMinutes(long diffSeconds) {
        // Whole hours and leftover whole minutes, with remaining seconds dropped: 3720 s gives 1
        // hour and 2 minutes.
        int hours = (int) (diffSeconds / ONE_HOUR_SECONDS);
        int remainingSeconds = (int) (diffSeconds - (hours * ONE_HOUR_SECONDS));
        int minutes = (remainingSeconds / (int) ONE_MINUTE_SECONDS);

        String availability = "";
        if (hours > 0) {
            availability += Integer.toString(hours) + " h";
        }

        // Minutes are shown only for zero or one hour, so 7200 s yields just "2 h". The separating
        // space is added even when there are no hours, so results under an hour begin with a
        // space.
        if (hours <= 1) {
            availability += " ";
            if (minutes > 0) {
                // Pads the minute with a zero only after an hour: 3720 s reads "1 h 02 minutes",
                // while 120 s reads " 2 minutes".
                if (minutes < 10 && hours > 0) { availability += "0"; }

                availability += Integer.toString(minutes);

                if (minutes > 1) {
                    availability += " minutes";
                } else {
                    availability += " minute";
                }
            } else if (hours == 0) {
                // Under a minute gives " 0 minute"; exactly one hour with no minutes falls through
                // both branches and gives "1 h ".
                availability += "0";
                availability += " minute";
            }
        }

        return availability;
    }

    public static String formatFullDateTime(long timeInMilliseconds) {
        Calendar      calendar      = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        calendar.setTimeInMillis(timeInMilliseconds);
        return dateFormatter.format(calendar.getTime());
    }

    public static final long computeNextTimeOfDay(long nowMs, long nextDayStartMs, long timeOfDayMs) {
        // Same as computeNextTimeOfDayRounded with rounding off, so the minute of timeOfDayMs is
        // kept exactly.
        return computeNextTimeOfDayRounded(nowMs, nextDayStartMs, timeOfDayMs, false);
    }

    public static int getDayOffsetFromNow(long programStartMs) {
        long todayMs = getCurrentTimeMillis();
        long dayStart = getProgramDayStart(todayMs);
        // Measured from the current program day start, so 0 to 24 h ahead gives 0 (TODAY) and 24
        // to 48 h gives 1 (TOMORROW).
        long delta = programStartMs - dayStart;
        if (delta < 0) {
            // Long division truncates toward zero, so negative deltas are pushed back a day first:
            // a programme 2 h before day start gives -26 h / 24 h = -1 (YESTERDAY).
            delta -= ONE_DAY_MS;
        }
        return (int) Math.floor(delta / ONE_DAY_MS);
    }

    /**
     * Source-only marker whose constants name the -1 to 2 day offsets, the same set
     * getDayIndexRelativeToToday returns.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DayOffset {
        int YESTERDAY            = -1;
        int TODAY                 = 0;
        int TOMORROW              = 1;
        int DAY_AFTER_TOMORROW  =  2;
    }

    public static final long computeNextTimeOfDayRounded(long nowMs, long nextDayStartMs, long timeOfDayMs, boolean round) {
        Time time = new Time();
        time.set(timeOfDayMs);
        // Only the local hour and minute of timeOfDayMs are used; its date is ignored.
        int hour = time.hour;
        int minute = time.minute;
        if (round) {
            // Rounds the minute down to a multiple of five: 20:17 becomes 20:15.
            minute = (minute / 5) * 5;
        }

        time.set(nowMs);
        // Places that hour and minute on nowMs's local date with zero seconds.
        time.set(0, minute, hour, time.monthDay, time.month, time.year);
        long newStartMs = time.toMillis(false);

        // A time that has not yet passed today is returned unchanged.
        if (newStartMs >= nowMs) {
            return newStartMs;
        } else {
            newStartMs += ONE_DAY_MS;
            // Otherwise tomorrow's occurrence is returned if it is no later than nextDayStartMs,
            // else nowMs: at 22:00, asking for 20:15 gives tomorrow's 20:15 only when
            // nextDayStartMs is at or after it.
            if (newStartMs <= nextDayStartMs) {
                return newStartMs;
            } else {
                return nowMs;
            }
        }
    }

    public static final boolean isInRange(long rangeStartMs, long rangeEndMs, long timeMs) {
        // Half-open range: the start is included and the end is not.
        return rangeStartMs <= timeMs && timeMs < rangeEndMs;
    }

    public static String formatRelativeDate(Context context, Program program) {
        String date = "";
        // A null program gives the empty string.
        if (program != null) {
            Calendar   today        = Calendar.getInstance();
            Calendar   programStart = Calendar.getInstance();
            programStart.setTimeInMillis(program.getStartTime());

            Calendar programEnd = Calendar.getInstance();
            programEnd.setTimeInMillis(program.getEndTime());

            // Days are compared by DAY_OF_YEAR alone; a live programme today reads as "now", any
            // other programme today as "today".
            if (programStart.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                if (program.isLive()) {

                    date += context.getString(R.string.time_utils_now);
                } else {
                    date += context.getString(R.string.time_utils_dateformatter_today);
                }
            } else if (programStart.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 1) {
                // Reached when the start's day of year is exactly one more than today's.
                date += context.getString(R.string.time_utils_dateformatter_tomorrow);
            } else {
                // Every other day shows the full weekday name plus day/month in the default
                // locale.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE dd/MM", Locale.getDefault());
                date += dateFormatter.format(programStart.getTime());
            }
        }
        return date;
    }

    public static String formatHourMinute(int hour, int minute) {
        String timeString = "";
        // Pads each part to two digits: 7 and 5 give "07:05".
        if (hour < 10) timeString += "0";
        timeString += Integer.toString(hour);
        timeString += ":";
        if (minute < 10) timeString += "0";
        timeString += Integer.toString(minute);
        return timeString;
    }

    public static String formatTimeUntil(Date date) {
        // Whole seconds from now until date, truncated; a date already past gives a negative
        // count.
        long availableTime = (date.getTime() - System.currentTimeMillis()) / 1000;
        return formatHoursAndMinutes(availableTime);
    }

    public static String formatDuration(long duration, boolean alwaysIncludeSign) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

        String sign;
        if (alwaysIncludeSign) {
            if (duration >= 0) {
                sign = "+";
            } else {
                sign = "-";
            }
        } else {
            sign = "";
        }

        // The sign is decided before taking the absolute value, so only the sign string carries it
        // into the output.
        duration = Math.abs(duration);
        long totalSeconds = duration / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        formatBuilder.setLength(0);

        // Hours appear only when non-zero and are not padded: 3,723,000 ms gives "1:02:03", 65,000
        // ms gives "01:05", or "-01:05" for -65,000 with alwaysIncludeSign; leftover milliseconds
        // are dropped.
        return ((hours > 0 ? formatter.format("%s%d:%02d:%02d", sign, hours, minutes, seconds)
                : formatter.format("%s%02d:%02d", sign, minutes, seconds)).toString());
    }

    public static int getDayIndexRelativeToToday(long timeInMillis) {
        Calendar calendar = Calendar.getInstance(Locale.FRANCE);
        calendar.setTimeInMillis(timeInMillis);

        Calendar yesterday = Calendar.getInstance(Locale.FRANCE);
        // Starts at yesterday and steps forward one day at a time, matching both year and day of
        // year, returning -1, 0 or 1 on the first match.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
            return -1;
        }

        yesterday.add(Calendar.DAY_OF_MONTH, 1);
        if (calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
            return 0;
        }

        yesterday.add(Calendar.DAY_OF_MONTH, 1);
        if (calendar.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR) && calendar.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)) {
            return 1;
        }

        // Any other day, including days before yesterday, returns 2 (DAY_AFTER_TOMORROW).
        return 2;
    }

    public static long parseDateTime(String dateTime) {
        try {
            // The text is read as local time in the default time zone.
            final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return dateFormatter.parse(dateTime).getTime();
        } catch (ParseException e) {
            // Unparseable text gives 0, the epoch, rather than an error.
            return 0;
        }
    }

    public static boolean isToday(Date date) {
        Calendar today = Calendar.getInstance(Locale.FRANCE);

        Calendar date2 = Calendar.getInstance(Locale.FRANCE);
        date2.setTime(date);

        // True when both fall on the same calendar date in the default time zone.
        return date2.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date2.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTomorrow(Date date) {
        Calendar tomorrow = Calendar.getInstance(Locale.FRANCE);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);

        Calendar date2 = Calendar.getInstance(Locale.FRANCE);
        date2.setTime(date);

        return date2.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) && date2.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance(Locale.FRANCE);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        Calendar date2 = Calendar.getInstance(Locale.FRANCE);
        date2.setTime(date);

        return date2.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && date2.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTodayRange(long firstDayStartMs, long lastDayStartMs) {
        // True only for a range of exactly one program day beginning at the current program day
        // start.
        return firstDayStartMs == getCurrentProgramDayStart() && lastDayStartMs == firstDayStartMs + ONE_DAY_MS;
    }

    public static boolean isNextDayRange(long firstDayStartMs, long lastDayStartMs) {
        // Same test, shifted to the program day after the current one.
        return firstDayStartMs == getCurrentProgramDayStart() + ONE_DAY_MS && lastDayStartMs == firstDayStartMs + ONE_DAY_MS;
    }

    public static boolean isEarlyMorning() {
        boolean isEarly;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // True from midnight up to 04:59, the hours that still belong to the previous program day.
        if (hour < DEFAULT_DAY_START_HOUR || (hour == DEFAULT_DAY_START_HOUR && minute < ZERO_MINUTE)) {
            isEarly = true;
        } else {
            isEarly = false;
        }

        return isEarly;
    }

    public static String formatEpgPostedTime(long programStartTime, long programEndTime, Context context) {
        Date startDate = new Date(programStartTime);
        String formattedDate;

        // Picks a format resource by the start's calendar day. Today, yesterday and tomorrow get
        // the start and end clock times; other days get the date first, then both times.
        if (TimeUtils.isToday(startDate)) {
            formattedDate = String.format(context.getString(R.string.epg_details_posted_today_format),
                    TIME_FORMAT.format(startDate),
                    TIME_FORMAT.format(new Date(programEndTime))
            );
        } else if (TimeUtils.isYesterday(startDate)) {
            formattedDate = String.format(context.getString(R.string.epg_details_posted_yesterday_format),
                    TIME_FORMAT.format(startDate),
                    TIME_FORMAT.format(new Date(programEndTime))
            );
        } else if (TimeUtils.isTomorrow(startDate)) {
            formattedDate = String.format(context.getString(R.string.epg_details_posted_tomorrow_format),
                    TIME_FORMAT.format(startDate),
                    TIME_FORMAT.format(new Date(programEndTime))
            );
        } else {
            formattedDate = String.format(context.getString(R.string.epg_details_posted_before_yesterday_format),
                    DATE_FORMAT.format(startDate),
                    TIME_FORMAT.format(startDate),
                    TIME_FORMAT.format(new Date(programEndTime))
            );
        }

        return formattedDate;
    }

    public static String getDayName(long utcMillisTime, String[] dayNames) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(utcMillisTime);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and adding 5 modulo 7 maps Monday to 0
        // and Sunday to 6, so dayNames must hold seven names starting with Monday.
        int dayIndex = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return dayNames[dayIndex];
    }

}
