package kd.sit.sitbp.common.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * 日期工具
 */
public class SitDateUtil {

    /**
     * Whether the two date ranges share a day. Both ends count; an empty end has no end.
     */
    public static boolean isDateRangeOverlap(Date start1, Date end1, Date start2, Date end2) {
        return notAfter(start1, end2) && notAfter(start2, end1);
    }

    private static boolean notAfter(Date start, Date end) {
        return start == null || end == null
                || !DateUtils.truncate(start, Calendar.DATE).after(DateUtils.truncate(end, Calendar.DATE));
    }
}
