// Stand-in for the Bugly crash/upgrade SDK. Its served AAR (com.tencent.bugly:crashreport_upgrade)
// is not used: it needs Tinker, which no registry serves, it starts threads and reaches servers,
// and crash/upgrade calls must do nothing here. This file: the settings object Bugly.init takes;
// the values are kept but not used.
package com.tencent.bugly;

public class BuglyStrategy {
    private String appPackageName;
    private String appVersion;
    private String appChannel;

    public BuglyStrategy setAppPackageName(String packageName) {
        this.appPackageName = packageName;
        return this;
    }

    public BuglyStrategy setAppVersion(String version) {
        this.appVersion = version;
        return this;
    }

    public BuglyStrategy setAppChannel(String channel) {
        this.appChannel = channel;
        return this;
    }
}
