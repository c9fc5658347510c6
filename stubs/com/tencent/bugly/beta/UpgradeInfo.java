// Stand-in for the Bugly crash/upgrade SDK. Its served AAR (com.tencent.bugly:crashreport_upgrade)
// is not used: it needs Tinker, which no registry serves, it starts threads and reaches servers,
// and crash/upgrade calls must do nothing here. This file: the type Beta.getUpgradeInfo() returns.
// The stand-in never has an upgrade, so no instance is ever made.
package com.tencent.bugly.beta;

public final class UpgradeInfo {
    private UpgradeInfo() {
    }
}
