/*
 * Copies the reward callback's extra bundle into final fields once, so later reads don't touch the
 * Bundle.
 */
package com.wellarel.dxmore.entity;

import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

/**
 * 激励视频 onRewardArrived 回调中 extraInfo 的内容。
 */
public class RewardBundleModel {
    /**
     * 服务端奖励校验失败时的错误码与信息
     */
    private final int serverErrorCode;
    private final String serverErrorMsg;
    /**
     * Null when the bundle lacks the name key.
     */
    private final String rewardName;
    /**
     * Reward amount; 0 when the key is absent.
     */
    private final int rewardAmount;
    /**
     * 建议奖励百分比
     */
    private final float rewardPropose;

    /**
     * Bundle getters fall back to 0, 0f or null for a missing key, so an absent error code reads
     * as 0; a null extraInfo throws here.
     */
    public RewardBundleModel(Bundle extraInfo) {
        serverErrorCode = extraInfo.getInt(TTRewardVideoAd.REWARD_EXTRA_KEY_ERROR_CODE);
        serverErrorMsg = extraInfo.getString(TTRewardVideoAd.REWARD_EXTRA_KEY_ERROR_MSG);
        rewardName = extraInfo.getString(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_NAME);
        rewardAmount = extraInfo.getInt(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_AMOUNT);
        rewardPropose = extraInfo.getFloat(TTRewardVideoAd.REWARD_EXTRA_KEY_REWARD_PROPOSE);
    }

    public int getServerErrorCode() {
        return serverErrorCode;
    }

    public String getServerErrorMsg() {
        return serverErrorMsg;
    }

    public String getRewardName() {
        return rewardName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }

    public float getRewardPropose() {
        return rewardPropose;
    }
}
