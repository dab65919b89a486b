/*
 * Stand-in for the platform's string helpers, handed on to commons-lang.
 */
package kd.hr.hbp.common.util;

import org.apache.commons.lang.StringUtils;

public class HRStringUtils {

    public static boolean equals(String first, String second) {
        return StringUtils.equals(first, second);
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }
}
