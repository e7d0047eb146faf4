/*
 * Drives a TopOn splash ad in the container given to OnCreate: it shows a cached ad at once, or
 * else requests one with a 5000 ms timeout. When a load completes without timing out, the ad is
 * shown if the container is on screen; otherwise needShowSplashAd defers it to OnResume, which
 * returns true only when it shows the ad. A load timeout, a no-ad error and dismissal each hide
 * and empty the container through HideSplash. The base load hooks are empty, so AdLoad and
 * CheckState never request a splash.
 */
package com.calsanex.advert_topon;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdExtraInfo;
import com.anythink.splashad.api.ATSplashAdListener;
import com.calsanex.unity.LogUtil;

public class AdSplash extends AdBaseTopOn implements ATSplashAdListener {

    private ATSplashAd splashAd;
    private boolean needShowSplashAd = false;

    public AdSplash(TopOnAdvert advert, String adUnit) {
        super(advert, adUnit);
    }

    public void OnCreate(ViewGroup container) {
        super.OnCreate(container);

        splashAd = new ATSplashAd(mAdvert.ctx, mAdUnit, this, 5000, "");
        if (splashAd.isAdReady()) {
            Log.i(TopOnAdvert.TAG, "SplashAd is ready to show.");
            ATSplashAd.entryAdScenario(mAdUnit,"");
            splashAd.show(mAdvert.ctx, container);
        } else {
            Log.i(TopOnAdvert.TAG, "SplashAd isn't ready to show, start to request.");
            splashAd.loadAd();
        }
    }

    public void HideSplash() {
        // Reached from several callbacks, so it can run more than once; both steps are harmless to
        // repeat.
        mAdLayout.setVisibility(View.GONE);
        mAdLayout.removeAllViews();
    }

    public boolean OnResume() {
        LogUtil.d(TopOnAdvert.TAG, "AdSplashShow OnResume");
        if (this.needShowSplashAd) {
            // The flag is cleared before the readiness check, so a deferred ad that is no longer
            // ready is dropped rather than retried on a later resume.
            this.needShowSplashAd = false;
            if (splashAd.isAdReady()) {
                mAdLayout.setVisibility(View.VISIBLE);
                ATSplashAd.entryAdScenario(mAdUnit,"");
                splashAd.show(mAdvert.ctx, mAdLayout);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        LogUtil.e(TopOnAdvert.TAG, "onSplashAdLoaded: " + isTimeout);
        // A load flagged as timed out is neither shown nor deferred.
        if (!isTimeout) {
            if (mAdLayout.isShown()) {
                splashAd.show(mAdvert.ctx, mAdLayout);
            } else {
                this.needShowSplashAd = true;
            }
        }
    }

    @Override
    public void onAdLoadTimeout() {
        Log.e(TopOnAdvert.TAG, "onAdLoadTimeout");
        this.HideSplash();
    }

    @Override
    public void onNoAdError(AdError adError) {
        Log.e(TopOnAdvert.TAG, "onSplashNoAdError:" + adError.getFullErrorInfo());
        this.HideSplash();
    }

    @Override
    public void onAdClick(ATAdInfo entity) {

    }

    @Override
    public void onAdShow(ATAdInfo entity) {

    }

    @Override
    public void onAdDismiss(ATAdInfo entity, ATSplashAdExtraInfo splashAdExtraInfo) {
        this.HideSplash();
    }

    @Override
    protected void AdUnitLoad() {

    }

    @Override
    protected void OnStateCheck() {

    }

}
