/*
 * Native ad placement whose container must be an ATNativeAdView. OnCreate creates an ATNative
 * whose network listener feeds OnAdLoadRst, and schedules the first request 15 seconds later. Each
 * request passes the screen width and mHeightDP in pixels as local extras. Show takes the loaded
 * NativeAd, destroys the previous one, attaches event and dislike listeners, clears the view and
 * hands rendering to mAdvert.AdNativeShow. Hide, also called by the ad's close button, empties and
 * hides mAdLayout and reloads if anything was displayed.
 */
package com.calsanex.advert_topon;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventExListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;

import java.util.HashMap;
import java.util.Map;

public class AdNative extends AdBaseTopOn implements ATNativeEventExListener {

    /**
     * Stops repeated Show calls from replacing the ad on screen until Hide clears it.
     */
    private boolean isShowing = false;
    private ATNative mATNative;
    private ATNativeAdView mATView;
    private NativeAd mNativeAd;

    /**
     * Height in dp, converted to pixels for each request.
     */
    private final float mHeightDP;

    public AdNative(TopOnAdvert advert, String adUnit, int heightDP) {
        super(advert, adUnit);
        mHeightDP = heightDP;
    }

    public void OnCreate(ViewGroup container) {
        super.OnCreate(container);

        // The cast throws ClassCastException if the container is any other ViewGroup.
        mATView = (ATNativeAdView) container;
        mATNative = new ATNative(mAdvert.ctx, mAdUnit, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                OnAdLoadRst(true);
                Log.i(TopOnAdvert.TAG, "onNativeAdLoaded");
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                OnAdLoadRst(false);
                Log.i(TopOnAdvert.TAG, "onNativeAdLoadFail:" + adError.getFullErrorInfo());
            }
        });

        mAdvert.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdLoad();
            }
        }, 15000L);
    }


    @Override
    protected void AdUnitLoad() {
        if (mATNative != null) {
            // Full screen width in pixels, so the request asks for a full-width ad of the
            // configured height.
            int width = mAdvert.ctx.getResources().getDisplayMetrics().widthPixels;
            int height = dip2px(mAdvert.ctx, mHeightDP);
            Map<String, Object> localExtra = new HashMap<>();
            localExtra.put("key_width", width);
            localExtra.put("key_height", height);
            mATNative.setLocalExtra(localExtra);
            mATNative.makeAdRequest();
            Log.d(TopOnAdvert.TAG, "Native Load");
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values, e.g. 50dp at
     * density 2.75 gives 137.5+0.5, which becomes 138.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void OnStateCheck() {
        if (!mIsReady) {
            AdLoad();
        }
    }

    public void Show(String scene){
            if (mATNative == null) {
                AdLoad();
                return;
            }
            if (isShowing) {
                return;
            }
            // Null when nothing is loaded, in which case Show starts a load instead.
            NativeAd nativeAd = mATNative.getNativeAd();
            if (nativeAd != null) {
                isShowing = true;
                // The ad being replaced is destroyed first, so only the newest NativeAd stays
                // referenced.
                if (mNativeAd != null) {
                    mNativeAd.destory();
                }
                mNativeAd = nativeAd;
                mNativeAd.setNativeEventListener(this);
                mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {
                    @Override
                    public void onAdCloseButtonClick(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo) {
                        // Uses the scene field, not the argument given to Show.
                        Hide(AdNative.this.scene);
                    }
                });

                mATView.removeAllViews();
                mAdvert.AdNativeShow(scene, this, mNativeAd, mATView);
            } else {
                AdLoad();
            }
        }
    public void Hide(String scene){
            // Clears both flags, so a following AdLoad and Show are not blocked by a stale state.
            mIsLoading = false;
            isShowing = false;
            // The count is taken before clearing. For example, hiding an already empty layout
            // returns n=0 and triggers no reload.
            int n = mAdLayout.getChildCount();
            mAdLayout.removeAllViews();
            mAdLayout.setVisibility(View.GONE);
            if (n > 0) {
                AdLoad();
            }
    }

    /**
     * Registered on each shown ad in Show, but these handlers take no action.
     */
    @Override
    public void onAdImpressed(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {}
    @Override
    public void onAdClicked(ATNativeAdView atNativeAdView, ATAdInfo adInfo) {}
    @Override
    public void onAdVideoStart(ATNativeAdView atNativeAdView) {}
    @Override
    public void onAdVideoEnd(ATNativeAdView atNativeAdView) {}
    @Override
    public void onAdVideoProgress(ATNativeAdView atNativeAdView, int i) {}
    @Override
    public void onDeeplinkCallback(ATNativeAdView atNativeAdView, ATAdInfo atAdInfo, boolean b) {}
}
