// Stand-in for the Bugly crash/upgrade SDK. Its served AAR (com.tencent.bugly:crashreport_upgrade)
// is not used: it needs Tinker, which no registry serves, it starts threads and reaches servers,
// and crash/upgrade calls must do nothing here. This file: the upgrade/hot-fix entry points.
// Nothing is installed and no server is asked; there is never an upgrade.
package com.tencent.bugly.beta;

public final class Beta {
    public static long upgradeCheckPeriod;
    public static boolean autoDownloadOnWifi;

    private Beta() {
    }

    /** Would hook the patch loader into the ApplicationLike; there is no patching here. */
    public static void installTinker(Object applicationLike) {
    }

    /** Reaches no server; no upgrade dialog is ever shown. */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }

    /** Always null: the app treats this as "already the latest version". */
    public static UpgradeInfo getUpgradeInfo() {
        return null;
    }
}
