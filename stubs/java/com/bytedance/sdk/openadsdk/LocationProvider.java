package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a location the app may hand to
 * the SDK. The app only names the type (TTCustomController.getTTLocation), so it has no members
 * here.
 */
public interface LocationProvider {
}
