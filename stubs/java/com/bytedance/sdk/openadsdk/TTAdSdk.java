package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationRewardManager;

import java.util.UUID;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk). No ad network is reachable here:
 * init + start make the SDK ready, every rewarded-video request is filled by one local "ad", and
 * showing it reports a full play with a valid reward, then the user's close 3 s later. All
 * callbacks run on the main thread.
 */
public final class TTAdSdk {

    private static final String TAG = "TTAdSdk";

    /** 配置错误（未 init 或 appId 为空） */
    private static final int ERROR_CONFIG = 4000;
    /** SDK 未就绪时请求广告 */
    private static final int ERROR_NOT_READY = 4001;

    /** Name and price (fen per thousand shows) of the stand-in's only ad source. */
    private static final String AD_SOURCE = "pangle";
    private static final String AD_SOURCE_ECPM = "1000";
    /** From the reward to the user closing the ad. */
    private static final long CLOSE_DELAY_MS = 3000;

    private static volatile TTAdConfig config;
    private static volatile Context appContext;
    private static volatile boolean ready;
    private static TTAdManager adManager;

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static boolean isSdkReady() {
        return ready;
    }

    /** Stores the settings; start() then brings the SDK up. */
    public static void init(Context context, TTAdConfig adConfig) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        config = adConfig;
        if (adConfig.isDebug()) {
            Log.d(TAG, "init " + adConfig);
        }
    }

    public static void start(final Callback callback) {
        final TTAdConfig current = config;
        if (current == null || TextUtils.isEmpty(current.getAppId())) {
            post(() -> callback.fail(ERROR_CONFIG, current == null ? "init not called" : "appId is empty"));
            return;
        }
        post(() -> {
            ready = true;
            callback.success();
        });
    }

    public static synchronized TTAdManager getAdManager() {
        if (adManager == null) {
            adManager = new AdManager();
        }
        return adManager;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class AdManager implements TTAdManager {

        @Override
        public void requestPermissionIfNecessary(Context context) {
            // No prompt here: only reports what an ad request would be missing.
            TTAdConfig current = config;
            boolean mayUsePhoneState = current == null || current.getCustomController().isCanUsePhoneState();
            if (mayUsePhoneState && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "READ_PHONE_STATE not granted; ads are requested without it");
            }
        }

        @Override
        public TTAdNative createAdNative(Context context) {
            return new AdNative();
        }
    }

    private static final class AdNative implements TTAdNative {

        @Override
        public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
            if (!ready) {
                post(() -> listener.onError(ERROR_NOT_READY, "sdk not ready"));
                return;
            }
            Log.d(TAG, "loadRewardVideoAd " + adSlot.getCodeId() + " " + adSlot.getAdLoadType());
            final RewardVideoAd ad = new RewardVideoAd(adSlot);
            post(() -> listener.onRewardVideoAdLoad(ad));
            post(() -> {
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            });
        }
    }

    private static final class RewardVideoAd implements TTRewardVideoAd, MediationRewardManager {

        private final AdSlot adSlot;
        private final String requestId = UUID.randomUUID().toString();
        private RewardAdInteractionListener listener;
        private boolean shown;

        RewardVideoAd(AdSlot adSlot) {
            this.adSlot = adSlot;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        /** A full play: show, complete, reward verified, reward arrived, then close. Once per ad. */
        @Override
        public void showRewardVideoAd(Activity activity) {
            if (shown) {
                Log.w(TAG, "this ad was already shown");
                return;
            }
            shown = true;
            Log.d(TAG, "showRewardVideoAd in " + activity.getClass().getSimpleName());
            final int amount = adSlot.getRewardAmount();
            final String name = adSlot.getRewardName();
            post(() -> {
                if (listener != null) listener.onAdShow();
            });
            post(() -> {
                if (listener != null) listener.onVideoComplete();
            });
            post(() -> {
                if (listener != null) listener.onRewardVerify(true, amount, name, 0, "");
            });
            post(() -> {
                if (listener == null) return;
                Bundle extra = new Bundle();
                extra.putInt(REWARD_EXTRA_KEY_ERROR_CODE, 0);
                extra.putString(REWARD_EXTRA_KEY_ERROR_MSG, "");
                extra.putString(REWARD_EXTRA_KEY_REWARD_NAME, name);
                extra.putInt(REWARD_EXTRA_KEY_REWARD_AMOUNT, amount);
                extra.putFloat(REWARD_EXTRA_KEY_REWARD_PROPOSE, 1f);
                listener.onRewardArrived(true, 0, extra);
            });
            // the user closes the ad a little after the reward, as on a phone
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (listener != null) listener.onAdClose();
            }, CLOSE_DELAY_MS);
        }

        @Override
        public MediationRewardManager getMediationManager() {
            return this;
        }

        @Override
        public MediationAdEcpmInfo getShowEcpm() {
            if (!shown) {
                return null;
            }
            return new MediationAdEcpmInfo(AD_SOURCE, adSlot.getCodeId(), AD_SOURCE_ECPM, 1, requestId);
        }
    }
}
