package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): the SDK's entry after start.
 */
public interface TTAdManager {

    /** Would ask for the device permissions ads use; the stand-in only reports what is missing. */
    void requestPermissionIfNecessary(Context context);

    TTAdNative createAdNative(Context context);
}
