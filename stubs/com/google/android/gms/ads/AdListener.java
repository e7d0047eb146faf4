package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
