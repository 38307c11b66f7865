// Stand-in for the Pangle ad SDK's AdSlot: describes one ad request.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private final String codeId;
    private final int downloadType;
    private final float expressViewAcceptedWidth;
    private final float expressViewAcceptedHeight;
    private final boolean supportDeepLink;
    private final int orientation;
    private final int adCount;
    private final int imgAcceptedWidth;
    private final int imgAcceptedHeight;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        downloadType = b.downloadType;
        expressViewAcceptedWidth = b.expressViewAcceptedWidth;
        expressViewAcceptedHeight = b.expressViewAcceptedHeight;
        supportDeepLink = b.supportDeepLink;
        orientation = b.orientation;
        adCount = b.adCount;
        imgAcceptedWidth = b.imgAcceptedWidth;
        imgAcceptedHeight = b.imgAcceptedHeight;
    }

    public String getCodeId() {
        return codeId;
    }

    public int getAdCount() {
        return adCount;
    }

    public float getExpressViewAcceptedWidth() {
        return expressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return expressViewAcceptedHeight;
    }

    public static class Builder {
        private String codeId;
        private int downloadType;
        private float expressViewAcceptedWidth;
        private float expressViewAcceptedHeight;
        private boolean supportDeepLink;
        private int orientation;
        private int adCount = 1;
        private int imgAcceptedWidth;
        private int imgAcceptedHeight;

        public Builder setCodeId(String id) {
            codeId = id;
            return this;
        }

        public Builder setDownloadType(int type) {
            downloadType = type;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressViewAcceptedWidth = width;
            expressViewAcceptedHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            supportDeepLink = support;
            return this;
        }

        public Builder setOrientation(int value) {
            orientation = value;
            return this;
        }

        public Builder setAdCount(int count) {
            adCount = count;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            imgAcceptedWidth = width;
            imgAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
