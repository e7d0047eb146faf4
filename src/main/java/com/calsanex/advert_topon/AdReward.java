/*
 * Wraps a TopOn rewarded video unit. OnCreate builds the SDK object with its listener and
 * schedules a first load 4.5 s later on the advert's handler. Show plays the ad when the SDK
 * reports it ready; otherwise it starts another load and reports no fill to the advert. The
 * listener passes load results into the base state and sets isRewarded when the SDK grants the
 * reward. On close it sends that flag, with the saved scene and portal, to ICallback, then clears
 * the flag and loads the next ad.
 */
package com.calsanex.advert_topon;

import android.util.Log;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.calsanex.sdk_module_i.ICallback;

public class AdReward extends AdBaseTopOn {

    private ATRewardVideoAd adReward;

    private boolean isRewarded = false;

    public AdReward(TopOnAdvert advert, String adUnit) {
        super(advert, adUnit);

        // Allows a new Show one second after the last one started, instead of the base ten
        // seconds.
        TimeShowInters = 1;
    }

    public void OnCreate(ViewGroup container) {
        super.OnCreate(container);

        adReward = new ATRewardVideoAd(mAdvert.ctx, mAdUnit);
        adReward.setAdListener(new RewardListener());

        mAdvert.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdLoad();
            }
        }, 4500L);
    }

    @Override
    protected void AdUnitLoad() { adReward.load(); }
    @Override
    protected void OnStateCheck() {}

    public void Show(String scene, String portal){
        long time = System.currentTimeMillis() - mLastShowTime;
        // Calls inside the window return silently, with no no-fill report; for example, a call 500
        // ms after the last show is ignored.
        if (time < (TimeShowInters * 1000L)) {
            return;
        }

        this.scene = scene;
        this.portal = portal;

        // Readiness comes from the SDK, not from mIsReady; the base flags are reset here so that
        // AdLoad is not blocked by a stale loading flag.
        if(adReward.isAdReady()){
            mIsLoading = false;
            mIsReady = false;
            mLastShowTime = System.currentTimeMillis();
            adReward.show(mAdvert.ctx);
        }
        else{
            // Calls the SDK directly, which skips AdLoad's in-flight and failure-interval checks.
            adReward.load();
            mAdvert.OnAdRewardNoFill(scene, portal);
        }
    }

    public boolean IsReady(){
        return true;
    }

    private class RewardListener implements ATRewardVideoListener {
        @Override
        public void onRewardedVideoAdLoaded() {
            OnAdLoadRst(true);
            Log.i(TopOnAdvert.TAG, "onRewardedVideoAdLoaded");
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            OnAdLoadRst(false);
            Log.i(TopOnAdvert.TAG, "onRewardedVideoAdFailed - " + adError.getCode() + " - " + adError.getFullErrorInfo());
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo entity) {

        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {

        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {

        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo entity) {
            // scene and portal belong to the latest Show call that passed the interval check.
            ICallback.OnAdRewardRst(isRewarded, scene, portal);
            isRewarded = false;
            adReward.load();
        }

        @Override
        public void onReward(ATAdInfo entity) {
            isRewarded = true;
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {

        }
    }
}
