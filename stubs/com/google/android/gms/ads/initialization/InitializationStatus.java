package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public class InitializationStatus {
}
