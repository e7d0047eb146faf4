package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public abstract class FullScreenAd {
    public static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private FullScreenContentCallback mCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        // The stand-in earns nothing, so it reports no paid event.
    }

    protected static <AdT> void load(String adUnitId, AdRequest request, AdT ad, AdLoadCallback<AdT> callback) {
        request.answer(adUnitId, () -> callback.onAdLoaded(ad), callback::onAdFailedToLoad);
    }

    /**
     * Shows the ad on the main looper: reports it shown, runs whileShown, then reports it dismissed;
     * on an activity that is finishing or destroyed by then, reports that it failed to show.
     */
    protected void present(Activity activity, Runnable whileShown) {
        // Shown and dismissed come in one message; the SDK dismisses when the user closes the ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                if (mCallback != null) {
                    mCallback.onAdFailedToShowFullScreenContent(new AdError(ERROR_CODE_APP_NOT_FOREGROUND, "The app is not in the foreground"));
                }
                return;
            }
            if (mCallback != null) {
                mCallback.onAdShowedFullScreenContent();
            }
            if (whileShown != null) {
                whileShown.run();
            }
            if (mCallback != null) {
                mCallback.onAdDismissedFullScreenContent();
            }
        });
    }
}
