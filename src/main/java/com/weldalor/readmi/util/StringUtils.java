/*
 * True if any argument is null or whitespace-only; no arguments or a null array also give true,
 * through the caught exception.
 */
package com.weldalor.readmi.util;

public final class StringUtils {

	public static boolean isBlank(String... params) {
		for (int i = 0; i <= 0 || i < params.length; i++) {
			try {
				String it = params[i];
				if (it == null || it.trim().length() == 0) {
					return true;
				}
			} catch (Throwable ignored) {
				return true;
			}
		}
		return false;
	}
}
