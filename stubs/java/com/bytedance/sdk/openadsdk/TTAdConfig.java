package com.bytedance.sdk.openadsdk;

import java.util.Arrays;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): the settings TTAdSdk.init takes.
 */
public class TTAdConfig {

    private final String appId;
    private final String appName;
    private final boolean useMediation;
    private final boolean supportMultiProcess;
    private final boolean debug;
    private final int titleBarTheme;
    private final boolean allowShowNotify;
    private final int[] directDownloadNetworkType;
    private final TTCustomController customController;

    private TTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.useMediation = builder.useMediation;
        this.supportMultiProcess = builder.supportMultiProcess;
        this.debug = builder.debug;
        this.titleBarTheme = builder.titleBarTheme;
        this.allowShowNotify = builder.allowShowNotify;
        this.directDownloadNetworkType = builder.directDownloadNetworkType;
        this.customController = builder.customController;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isDebug() {
        return debug;
    }

    /** The app's privacy answers; the SDK's defaults when the app gave none. */
    public TTCustomController getCustomController() {
        return customController != null ? customController : new TTCustomController() {
        };
    }

    @Override
    public String toString() {
        return "TTAdConfig{appId=" + appId + ", appName=" + appName + ", useMediation=" + useMediation
                + ", supportMultiProcess=" + supportMultiProcess + ", debug=" + debug
                + ", titleBarTheme=" + titleBarTheme + ", allowShowNotify=" + allowShowNotify
                + ", directDownloadNetworkType=" + Arrays.toString(directDownloadNetworkType)
                + ", customController=" + (customController != null) + "}";
    }

    public static class Builder {

        private String appId;
        private String appName;
        private boolean useMediation;
        private boolean supportMultiProcess;
        private boolean debug;
        private int titleBarTheme;
        private boolean allowShowNotify = true;
        private int[] directDownloadNetworkType = new int[0];
        private TTCustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            this.useMediation = useMediation;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            this.supportMultiProcess = supportMultiProcess;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            this.titleBarTheme = titleBarTheme;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            this.allowShowNotify = allowShowNotify;
            return this;
        }

        /** Network types on which download ads may start directly. */
        public Builder directDownloadNetworkType(int... types) {
            this.directDownloadNetworkType = types == null ? new int[0] : types.clone();
            return this;
        }

        public Builder customController(TTCustomController controller) {
            this.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
