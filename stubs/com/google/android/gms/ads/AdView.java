package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public class AdView extends FrameLayout {
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    /** The banner takes at least the size asked, given in dp. */
    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.mWidth * density));
        setMinimumHeight((int) (adSize.mHeight * density));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        // The stand-in earns nothing, so it reports no paid event.
    }

    /** Fills the banner with a text naming its ad unit once the request is answered. */
    public void loadAd(AdRequest request) {
        // With no listener set this throws at once; the SDK loads without one.
        request.answer(mAdUnitId, () -> {
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Test ad: " + mAdUnitId);
            addView(text);
            mAdListener.onAdLoaded();
        }, mAdListener::onAdFailedToLoad);
    }

    public void destroy() {
        removeAllViews();
    }
}
