/*
 * Stores each calendar and clock field of a duration separately, converts them to an approximate
 * millisecond count, and renders them as ISO-8601 text; equality and hashing compare that text.
 */
package raw.runtime.truffle.runtime.primitives;

import com.oracle.truffle.api.interop.TruffleObject;

/**
 * A length of time kept as its fields, not normalised. For toMillis a year is 12 months, a month
 * 30 days, a week 7 days and a day 24 hours.
 */
public final class IntervalObject implements TruffleObject {

    private final int years;
    private final int months;
    private final int weeks;
    private final int days;
    private final int hours;
    private final int minutes;
    private final int seconds;
    private final int millis;

    public IntervalObject(int years, int months, int weeks, int days, int hours, int minutes, int seconds, int millis) {
        this.years = years;
        this.months = months;
        this.weeks = weeks;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.millis = millis;
    }

    public int getYears() {
        return years;
    }

    public int getMonths() {
        return months;
    }

    public int getWeeks() {
        return weeks;
    }

    public int getDays() {
        return days;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMillis() {
        return millis;
    }

    public long toMillis() {
        // Longs are used so large field values cannot overflow int. Example: 1 year, 2 months, 1
        // week, 3 days gives (12 + 2) * 30 + 7 + 3 = 430 days.
        long allDays = ((long) years * 12 + months) * 30 + (long) weeks * 7 + days;
        // Example: 1 day and nothing else gives (24 * 60) minutes * 60000 = 86,400,000 ms.
        return ((allDays * 24 + hours) * 60 + minutes) * 60_000L + seconds * 1000L + millis;
    }

    /** The ISO-8601 form, e.g. P1Y2M3W4DT5H6M7.008S. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("P");
        if (years != 0) sb.append(years).append('Y');
        if (months != 0) sb.append(months).append('M');
        if (weeks != 0) sb.append(weeks).append('W');
        if (days != 0) sb.append(days).append('D');
        if (hours != 0 || minutes != 0 || seconds != 0 || millis != 0) {
            sb.append('T');
            if (hours != 0) sb.append(hours).append('H');
            if (minutes != 0) sb.append(minutes).append('M');
            if (seconds != 0 || millis != 0) {
                // Seconds and millis are merged so a negative total carries one sign: seconds -1,
                // millis -500 gives -1500, printed as -1.500S; seconds 7, millis 8 gives 7.008S.
                long total = seconds * 1000L + millis;
                if (total < 0) sb.append('-');
                sb.append(Math.abs(total) / 1000);
                // The fraction is written only when nonzero, so 1000 ms prints as 1S, not 1.000S.
                if (total % 1000 != 0) sb.append('.').append(String.format("%03d", Math.abs(total) % 1000));
                sb.append('S');
            }
        }
        // Only "P" was appended when every field is zero, so the zero interval prints as PT0S.
        return sb.length() == 1 ? "PT0S" : sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Comparing rendered text means 1 second equals 1000 millis (both PT1S), while 1 year and
        // 12 months differ even though their toMillis values match.
        return o instanceof IntervalObject i && toString().equals(i.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
