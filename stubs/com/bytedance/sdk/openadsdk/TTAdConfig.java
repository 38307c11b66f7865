// Stand-in for the Pangle ad SDK's TTAdConfig: the settings passed to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    final String appId;
    final int[] directDownloadNetworkType;
    final boolean useTextureView;
    final boolean allowShowNotify;
    final boolean debug;
    final boolean supportMultiProcess;
    final String[] needClearTaskReset;

    private TTAdConfig(Builder b) {
        appId = b.appId;
        directDownloadNetworkType = b.directDownloadNetworkType;
        useTextureView = b.useTextureView;
        allowShowNotify = b.allowShowNotify;
        debug = b.debug;
        supportMultiProcess = b.supportMultiProcess;
        needClearTaskReset = b.needClearTaskReset;
    }

    public static class Builder {
        private String appId;
        private int[] directDownloadNetworkType = new int[0];
        private boolean useTextureView;
        private boolean allowShowNotify = true;
        private boolean debug;
        private boolean supportMultiProcess;
        private String[] needClearTaskReset = new String[0];

        public Builder appId(String id) {
            appId = id;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            directDownloadNetworkType = types == null ? new int[0] : types.clone();
            return this;
        }

        public Builder useTextureView(boolean use) {
            useTextureView = use;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            allowShowNotify = allow;
            return this;
        }

        public Builder debug(boolean on) {
            debug = on;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            supportMultiProcess = support;
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            needClearTaskReset = activities == null ? new String[0] : activities.clone();
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
