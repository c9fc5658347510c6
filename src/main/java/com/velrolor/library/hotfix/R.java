package com.velrolor.library.hotfix;

@SuppressWarnings("unused")
public final class R {
    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 2131951616;
        public static final int provider_paths = 2131951617;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755095;
        public static final int strNetworkTipsCancelBtn = 2131755157;
        public static final int strNetworkTipsConfirmBtn = 2131755158;
        public static final int strNetworkTipsMessage = 2131755159;
        public static final int strNetworkTipsTitle = 2131755160;
        public static final int strNotificationClickToContinue = 2131755161;
        public static final int strNotificationClickToInstall = 2131755162;
        public static final int strNotificationClickToRetry = 2131755163;
        public static final int strNotificationClickToView = 2131755164;
        public static final int strNotificationDownloadError = 2131755165;
        public static final int strNotificationDownloadSucc = 2131755166;
        public static final int strNotificationDownloading = 2131755167;
        public static final int strNotificationHaveNewVersion = 2131755168;
        public static final int strToastCheckUpgradeError = 2131755169;
        public static final int strToastCheckingUpgrade = 2131755170;
        public static final int strToastYourAreTheLatestVersion = 2131755171;
        public static final int strUpgradeDialogCancelBtn = 2131755172;
        public static final int strUpgradeDialogContinueBtn = 2131755173;
        public static final int strUpgradeDialogFeatureLabel = 2131755174;
        public static final int strUpgradeDialogFileSizeLabel = 2131755175;
        public static final int strUpgradeDialogInstallBtn = 2131755176;
        public static final int strUpgradeDialogRetryBtn = 2131755177;
        public static final int strUpgradeDialogUpdateTimeLabel = 2131755178;
        public static final int strUpgradeDialogUpgradeBtn = 2131755179;
        public static final int strUpgradeDialogVersionLabel = 2131755180;
    }
}
