/*
 * Wraps one Google Mobile Ads interstitial unit. AdUnitLoad requests an ad, and the load callback
 * stores it and attaches the full-screen and paid-event listeners. Show displays the stored ad and
 * reports the outcome through ICallback. Show and the callbacks share the stored ad, the ready and
 * showing flags and the last-show time. The ad reference is cleared as soon as the ad appears, so
 * each loaded ad is shown at most once. A new load starts after a failed show, or on dismissal
 * when isAutoLoadOnClose is set.
 */
package com.calsanex.advert_admob;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.calsanex.sdk_module_i.IAdCB;
import com.calsanex.sdk_module_i.ICallback;
import com.calsanex.unity.LogUtil;

public class AdInterstitial extends AdBaseAdmob {
	/**
	 * When true, closing the ad requests the next one at once, so it can be ready for the
	 * following Show.
	 */
	public  boolean isAutoLoadOnClose = true;
	private InterstitialAd mInterstitialAd;

	public AdInterstitial(AdmobAdvert advert, String adUnit) {
		super(advert, adUnit);
	}

	@Override
	public void OnCreate(ViewGroup view) {
		super.OnCreate(view);
	}

	@Override
	protected void AdUnitLoad() {
		InterstitialAd.load(mAdvert.ctx, mAdUnit, AdmobAdvert.buildRequest(), listener);
	}

	@Override
	protected void OnStateCheck() {
		if (this.mIsLoading) {
			return;
			//Loading Now
		}

		if (this.mIsShowing) {
			return;
		}

		if (!mIsReady) {
			AdLoad();
		}
	}

	public boolean Show(String scene) {
		this.scene = scene;
		// Calls within TimeShowInters seconds of the last show or dismissal return true without
		// showing anything. For example, with TimeShowInters at 30 and a dismissal 10 s ago, 10000
		// < 30000, so the call is skipped.
		if (System.currentTimeMillis() - mLastShowTime < TimeShowInters * 1000L) {
			return true;
		}

		if (mInterstitialAd != null) {
			// The success result is sent before show is called, so a display that later fails
			// reports false a second time from the full-screen callback.
			ICallback.OnAdInterstitialRst(true, scene);
			mInterstitialAd.show(mAdvert.ctx);
			mIsReady = false;
			mLastShowTime = System.currentTimeMillis();
			return true;
		}else {
			ICallback.OnAdInterstitialRst(false, scene);
			mIsShowing = false;
			// With no stored ad, a load is requested so that a later call can succeed.
			AdLoad();
		}

		return false;
	}

	
	public boolean IsReady() {
		// Readiness depends only on the stored ad, not on mIsReady.
		return mInterstitialAd != null;
	}

	public void OnAdInterstitialLoad(boolean isOk) {
		mAdvert.OnAdInterstitialLoad(isOk, mAdUnit);
	}
	
	private final InterstitialAdLoadCallback listener = new InterstitialAdLoadCallback() {
            	@Override
            	public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            		mInterstitialAd = interstitialAd;
            		OnAdLoadRst(true);
					OnAdInterstitialLoad(true);
            		mInterstitialAd.setFullScreenContentCallback(
							new FullScreenContentCallback() {
								@Override
								public void onAdDismissedFullScreenContent() {
									Log.d(AdmobAdvert.TAG, "Interstitial Dismiss");
									if (isAutoLoadOnClose) {
										AdLoad();
									}
									mIsShowing = false;
									// Restarting the timer on dismissal makes the gap checked in
									// Show count from when the ad was closed.
									mLastShowTime = System.currentTimeMillis();
									if (mAdvert.iAdCB != null) {
										mAdvert.iAdCB.OnAdFinish(IAdCB.AdType.Interstitial, scene);
									}
								}

								@Override
								public void onAdFailedToShowFullScreenContent(AdError adError) {
									Log.d(AdmobAdvert.TAG, "Interstitial failed to show.");
									ICallback.OnAdInterstitialRst(false, scene);
									AdLoad();
									mIsShowing = false;
								}

								@Override
								public void onAdShowedFullScreenContent() {
									// Clearing the reference on display makes IsReady false until
									// the next load completes.
									mInterstitialAd = null;
									mIsShowing = true;
									if (mAdvert.iAdCB != null) {
										mAdvert.iAdCB.OnAdShow(IAdCB.AdType.Interstitial, scene);
									}
									Log.d(AdmobAdvert.TAG, "Interstitial was shown.");
								}

								@Override
								public void onAdClicked() {
									super.onAdClicked();
									if (mAdvert.iAdCB != null) {
										mAdvert.iAdCB.OnAdClick(IAdCB.AdType.Interstitial, scene);
									}
								}
							});
					mInterstitialAd.setOnPaidEventListener(AdInterstitial.this);
					LogUtil.d(AdmobAdvert.TAG, "Interstitial Load Ok.");
            	}

            	@Override
            	public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            		mInterstitialAd = null;
            		OnAdLoadRst(false);
					OnAdInterstitialLoad(false);
					LogUtil.d(AdmobAdvert.TAG, "Interstitial Load Fail.");
            	}
    	};

}
