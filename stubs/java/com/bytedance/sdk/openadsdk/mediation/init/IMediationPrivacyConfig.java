package com.bytedance.sdk.openadsdk.mediation.init;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, GroMore mediation):
 * privacy settings for mediated networks. The app only names the type (as a return type of
 * TTCustomController), so it has no members here.
 */
public interface IMediationPrivacyConfig {
}
