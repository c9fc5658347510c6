/*
 * Looks up a package's PackageInfo with no extra flags and returns null when the lookup throws,
 * for example for an uninstalled package.
 */
package com.weldalor.readmi.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class PackageUtils {

	public static PackageInfo getPackageInfo2(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0);
		}
		catch (Throwable e) {
			return null;
		}
	}
}
