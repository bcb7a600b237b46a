package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a loaded rewarded video.
 */
public interface TTRewardVideoAd {

    /** Keys of the Bundle given to RewardAdInteractionListener.onRewardArrived. */
    String REWARD_EXTRA_KEY_ERROR_CODE = "reward_extra_key_error_code";       // int
    String REWARD_EXTRA_KEY_ERROR_MSG = "reward_extra_key_error_msg";         // String
    String REWARD_EXTRA_KEY_REWARD_NAME = "reward_extra_key_reward_name";     // String
    String REWARD_EXTRA_KEY_REWARD_AMOUNT = "reward_extra_key_reward_amount"; // int
    String REWARD_EXTRA_KEY_REWARD_PROPOSE = "reward_extra_key_reward_propose"; // float

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    /** Plays the ad once; the listener hears how it went. */
    void showRewardVideoAd(Activity activity);

    MediationRewardManager getMediationManager();

    interface RewardAdInteractionListener {

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
