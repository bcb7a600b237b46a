package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): one ad request — the placement
 * (code id), its purpose and, for rewarded video, the reward to grant.
 */
public class AdSlot {

    private final String codeId;
    private final TTAdLoadType adLoadType;
    private final int rewardAmount;
    private final String rewardName;

    private AdSlot(Builder builder) {
        this.codeId = builder.codeId;
        this.adLoadType = builder.adLoadType;
        this.rewardAmount = builder.rewardAmount;
        this.rewardName = builder.rewardName;
    }

    public String getCodeId() {
        return codeId;
    }

    public TTAdLoadType getAdLoadType() {
        return adLoadType;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }

    public static class Builder {

        private String codeId = "";
        private TTAdLoadType adLoadType = TTAdLoadType.UNKNOWN;
        private int rewardAmount;
        private String rewardName = "";

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            this.adLoadType = type;
            return this;
        }

        public Builder setRewardAmount(int amount) {
            this.rewardAmount = amount;
            return this;
        }

        public Builder setRewardName(String name) {
            this.rewardName = name;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
