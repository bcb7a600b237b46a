package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, GroMore mediation): mediation
 * details of a rewarded video ad.
 */
public interface MediationRewardManager {

    /** eCPM info of the ad that was shown; null before it is shown. */
    MediationAdEcpmInfo getShowEcpm();
}
