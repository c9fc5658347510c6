/*
 * Formats a millisecond timestamp with a caller-supplied SimpleDateFormat pattern in the default
 * locale and time zone, building a new formatter on each call.
 */
package com.brilanex.mediaselector.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    /**
     * 日期格式化
     * @param timestamp 时间戳
     * @param pattern 格式
     */
    public static String formatDate(long timestamp, String pattern) {
        // A malformed pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }
}
