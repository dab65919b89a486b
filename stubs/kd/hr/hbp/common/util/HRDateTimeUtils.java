/*
 * Stand-in for the platform's date helpers: dates are written yyyy-MM-dd; the work is handed on
 * to commons-lang.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;

public class HRDateTimeUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    public static Date parseDate(String text) throws ParseException {
        return DateUtils.parseDateStrictly(text, new String[] {DATE_PATTERN});
    }

    public static String formatDate(Date date) {
        return DateFormatUtils.format(date, DATE_PATTERN);
    }

    public static Date localDate2Date(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
