/*
 * Interstitial placement that wraps an SDK ATInterstitial. OnCreate builds the ad with a listener
 * and schedules the first load after 3 seconds. OnUnitReplace does the same for the current
 * mAdUnit and loads at once. Show keeps a minimum gap of TimeShowInters seconds between
 * interstitials, reports readiness to ICallback, and then either shows the ad or starts a reload.
 * The listener tracks mIsShowing, reloads and stamps the time on close, and forwards show, click
 * and finish events to iAdCB with the stored scene.
 */
package com.calsanex.advert_topon;

import android.util.Log;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.calsanex.sdk_module_i.IAdCB;
import com.calsanex.sdk_module_i.ICallback;

public class AdInterstitial extends AdBaseTopOn {

    private ATInterstitial interstitialAd;

    public AdInterstitial(TopOnAdvert advert, String adUnit) {
        super(advert, adUnit);
    }

    public void OnCreate(ViewGroup container) {
        super.OnCreate(container);

        interstitialAd = new ATInterstitial(mAdvert.ctx, mAdUnit);
        interstitialAd.setAdListener(new InterListener());

        mAdvert.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdLoad();
            }
        }, 3000L);
    }
    /**
     * Replaces the ad object and listener outright. Any ad loaded on the old instance is no longer
     * reachable through interstitialAd.
     */
    public void OnUnitReplace() {
        interstitialAd = new ATInterstitial(mAdvert.ctx, mAdUnit);
        interstitialAd.setAdListener(new InterListener());
        AdLoad();
    }

    @Override
    protected void AdUnitLoad() { interstitialAd.load(); }

    @Override
    protected void OnStateCheck() {
        if (mIsLoading) {
            return;
        }
        // Skips reloading while an ad is on screen. The close callback reloads instead.
        if (mIsShowing) { return;}
        if (!mIsReady) {
            AdLoad();
        }
    }

    public boolean Show(String scene){
        // Stored so the listener callbacks report the scene of the most recent Show call.
        this.scene = scene;
        // Inside the gap this returns true without showing or calling ICallback. For example, with
        // TimeShowInters 30 and the last show 10s ago, 10000 < 30000.
        long time = System.currentTimeMillis() - mLastShowTime;
        if (time < (TimeShowInters * 1000L)) {
            return true;
        }

        if(interstitialAd.isAdReady()){
            ICallback.OnAdInterstitialRst(true, scene);
            interstitialAd.show(mAdvert.ctx);
            // The shown ad is used up, so OnStateCheck will request a new one.
            mIsReady = false;
        }
        else{
            ICallback.OnAdInterstitialRst(false, scene);
            mIsShowing = false;
            AdLoad();
            return false;
        }
        // Stamped here and again on close, so the gap is effectively measured from when the ad was
        // dismissed.
        mLastShowTime = System.currentTimeMillis();
        return true;
    }
    public boolean IsReady(){
        return true;
    }

    private class InterListener implements ATInterstitialListener {
        @Override
        public void onInterstitialAdLoaded() {
            OnAdLoadRst(true);
            Log.i(TopOnAdvert.TAG, "onInterstitialAdLoaded");
        }
        @Override
        public void onInterstitialAdLoadFail(AdError adError) {
            OnAdLoadRst(false);
            Log.i(TopOnAdvert.TAG, "onInterstitialAdLoadFail - " + adError.getCode() + " - " + adError.getFullErrorInfo());

        }
        @Override
        public void onInterstitialAdClicked(ATAdInfo entity) {
            if (mAdvert.iAdCB != null) { mAdvert.iAdCB.OnAdClick(IAdCB.AdType.Interstitial,  scene); }
        }
        @Override
        public void onInterstitialAdShow(ATAdInfo entity) {
            mIsShowing = true;
            if(mAdvert.iAdCB!=null) {mAdvert.iAdCB.OnAdShow(IAdCB.AdType.Interstitial,  scene); }
        }
        @Override
        public void onInterstitialAdClose(ATAdInfo entity) {
            Log.i(TopOnAdvert.TAG, "onInterstitialAdClose");
            // Loads the next ad as soon as this one closes, so a later Show can find it ready.
            AdLoad();
            mIsShowing = false;
            mLastShowTime = System.currentTimeMillis();
            if(mAdvert.iAdCB!=null) {mAdvert.iAdCB.OnAdFinish(IAdCB.AdType.Interstitial,  scene); }
        }
        @Override
        public void onInterstitialAdVideoStart(ATAdInfo entity) {

        }
        @Override
        public void onInterstitialAdVideoEnd(ATAdInfo entity) {Log.i(TopOnAdvert.TAG, "onInterstitialAdVideoEnd"); }
        @Override
        public void onInterstitialAdVideoError(AdError adError) {Log.i(TopOnAdvert.TAG, "onInterstitialAdVideoError"); }
    }
}
