package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): loads ads.
 */
public interface TTAdNative {

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    interface RewardVideoAdListener {

        void onError(int code, String message);

        /** The ad is loaded (its material may still be downloading). */
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        /** Old form of onRewardVideoCached(TTRewardVideoAd). */
        void onRewardVideoCached();

        /** The video is cached and can be shown. */
        void onRewardVideoCached(TTRewardVideoAd ad);
    }
}
