package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
