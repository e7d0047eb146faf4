package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
