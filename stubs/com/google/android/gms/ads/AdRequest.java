package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** The stand-in's answer, on the main looper: an ad made from a non-empty ad unit id, else a LoadAdError. */
    public void answer(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        // Unlike the real SDK, which fetches over the network, only the ad unit id decides the
        // answer here.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                onFailed.accept(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit id"));
            } else {
                onLoaded.run();
            }
        });
    }
}
