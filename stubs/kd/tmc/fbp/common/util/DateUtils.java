// Stand-in for the treasury base layer: date formatting, parsing and day and term arithmetic.
package kd.tmc.fbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Date;

public class DateUtils {

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Date getNextDay(Date date, int days) {
        return toDate(toLocal(date).plusDays(days));
    }

    /** The term from start to end as "<y>y<m>m<d>d", zero parts left out ("0d" for the same day). */
    public static String getDiff_ymd(Date start, Date end) {
        Period period = Period.between(toLocal(start), toLocal(end));
        String term = (period.getYears() > 0 ? period.getYears() + "y" : "")
                + (period.getMonths() > 0 ? period.getMonths() + "m" : "")
                + (period.getDays() > 0 ? period.getDays() + "d" : "");
        return term.isEmpty() ? "0d" : term;
    }

    public static LocalDate toLocal(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date toDate(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
