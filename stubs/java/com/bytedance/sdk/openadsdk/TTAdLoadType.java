package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): what a request is for,
 * LOAD = to show now, PRELOAD = to cache for later.
 */
public enum TTAdLoadType {
    UNKNOWN,
    LOAD,
    PRELOAD
}
