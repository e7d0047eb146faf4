package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public abstract class FullScreenAd {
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

    /** Shows the ad on the main looper: reports it shown, runs whileShown, then reports it dismissed. */
    protected void present(Runnable whileShown) {
        new Handler(Looper.getMainLooper()).post(() -> {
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
