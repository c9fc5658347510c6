package com.velrolor.library.hotfix;

/**
 * 使用hotfix SDK所需的配置信息
 */
public final class BuglyHotfixConfig {
    /**
     * bugly 的 appId
     */
    String appId;

    /**
     * bugly 的 packageName
     * 如果不填则使用应用包名
     */
    String packageName;

    /**
     * bugly 的 appVersion
     * 如果不填则使用应用版本
     */
    String appVersion;

    /**
     * bugly 的 appChannel
     * 如果不填则使用应用渠道
     */
    String appChannel;

    /**
     * 检查更新的时间间隔（毫秒）
     */
    long upgradeCheckPeriod;

    /**
     * 仅wifi下自动下载
     */
    boolean autoDownloadOnWifi;

    /**
     * 构造函数
     *
     * @param builder builder
     */
    private BuglyHotfixConfig(Builder builder) {
        // Copies each field once; later changes to the builder do not reach this config.
        this.appId = builder.appId;
        this.packageName = builder.packageName;
        this.appVersion = builder.appVersion;
        this.appChannel = builder.appChannel;
        this.upgradeCheckPeriod = builder.upgradeCheckPeriod;
        this.autoDownloadOnWifi = builder.autoDownloadOnWifi;
    }

    /**
     * 公开的构造入口，第二个参数不被使用
     */
    public BuglyHotfixConfig(Builder builder, byte marker) {
        // The byte argument is ignored; this is the only public way to build a config from a
        // Builder.
        this(builder);
    }

    /**
     * Fields are public with no checks; a zero upgradeCheckPeriod or a null appId passes through
     * to Bugly unchanged.
     */
    public static final class Builder {
        /**
         * bugly 的 appId
         */
        public String appId;

        /**
         * bugly 的 packageName
         */
        public String packageName;

        /**
         * bugly 的 appVersion
         */
        public String appVersion;

        /**
         * bugly 的 appChannel
         */
        public String appChannel;

        /**
         * 检查更新的时间间隔（毫秒）
         */
        public long upgradeCheckPeriod;

        /**
         * 仅wifi下自动下载
         */
        public boolean autoDownloadOnWifi;
    }
}
