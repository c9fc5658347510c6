/*
 * Formats epoch-millisecond timestamps as text with a pattern chosen by the caller.
 */
package com.weldalor.readmi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期相关的转化工具类.
 */
public final class DateUtils {

    /**
     * 格式化日期道符合人类视觉条件的地步
     *
     * @param timestamp 时间戳
     * @return 格式化后的标准时间
     */
    public static String formatDate(long timestamp, String formatString) {
        // A new formatter is made for each call and uses the default locale and time zone; an
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(formatString, Locale.getDefault());

        return formatter.format(new Date(timestamp));
    }
}
