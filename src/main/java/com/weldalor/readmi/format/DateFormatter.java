/*
 * Formats an epoch-millisecond timestamp as text using a caller-given date pattern and the
 * device's default locale.
 */
package com.weldalor.readmi.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    
    public static String format2(long timeMills, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(timeMills));
    }
}
