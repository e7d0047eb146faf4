package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.OnPaidEventListener;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public class NativeAd {
    private final String mAdUnitId;

    /** A native ad made from its ad unit id: its texts name it; it has no icon, price, rating, store or advertiser. */
    public NativeAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getHeadline() {
        return "Test ad: " + mAdUnitId;
    }

    public String getBody() {
        return "A native ad of " + mAdUnitId;
    }

    /**
     * Fixed here; the SDK gives the advertiser's own call to action.
     */
    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
        // The stand-in holds nothing to free.
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        // The stand-in earns nothing, so it reports no paid event.
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
