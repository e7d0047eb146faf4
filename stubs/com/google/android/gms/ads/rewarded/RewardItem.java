package com.google.android.gms.ads.rewarded;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public class RewardItem {
}
