/*
 * Turns counts and percentages into display strings with DecimalFormat, which uses the default
 * locale's symbols.
 */
package com.weldalor.readmi.util;

import java.text.DecimalFormat;

/**
 * - 数字格式化工具，将数字按照自身的特性进行格式化输出.
 */
public final class NumberFormatter {

    /**
     * 格式化显示数字，一万及以上以"万"为单位并保留一位小数
     *
     * @param n 数字
     * @return 格式化后的文本
     */
    public static String formatCount(int n) {
        if (n <= 0) {
            return String.valueOf(0);
        }

        if (n < 10000) {
            return String.valueOf(n);
        }

        // From 10000 upward the count is shown in units of ten thousand with one decimal; for
        // example, 12345 becomes 1.2345 and prints as 1.2万.
        return new DecimalFormat("0.0").format((float) n / 10000) + "万";
    }

    public static String formatTwoDecimals(float n) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.format(n);

        return decimalFormat.format(n);
    }

    public static String formatPercent(int percent) {
        // The percent is taken in hundredths; for example, 1234 becomes 12.34.
        return formatTwoDecimals((float) percent / 100);
    }
}
