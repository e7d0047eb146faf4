/*
 * Loads native ads with AdLoader and gives the loaded NativeAd to AdmobAdvert for display and
 * hiding. CanRefresh is cleared when a request starts and set again when that request succeeds or
 * fails. It keeps a second request from starting while one is pending. Load results clear
 * mIsLoading directly instead of going through OnAdLoadRst. A failure therefore records no failure
 * time, and AdLoad's retry throttle does not apply. Hide requests a fresh ad, so the next Show can
 * present new content.
 */
package com.calsanex.advert_admob;

import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdNative extends AdBaseAdmob {

	private NativeAd mAdNative;

	public boolean CanRefresh = true;

	private boolean isShowing = false;
	
	public AdNative(AdmobAdvert advert, String adUnit) {
		super(advert, adUnit);
	}

	@Override
	public void OnCreate(ViewGroup view) {
		super.OnCreate(view);
	}

	@Override
	protected void AdUnitLoad() {
		if (CanRefresh) {
			refreshAd();
		}else {
			CanRefresh = true;
			// AdLoad left mIsLoading true, so this delayed call returns at once unless something
			// clears the flag within 20 seconds, such as the CheckState timeout.
			mAdvert.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AdLoad();
				}
			}, 20 * 1000L);
		}
	}

	@Override
	protected void OnStateCheck() {
		///checked by native ad show or ad hide
	}

	public void Show(String scene){
		// With no ad loaded, Show only starts a load. A later Show call is needed to display the
		// ad.
		if (mAdNative == null) {
			AdLoad();
			return;
		}

		// Stops repeated AdNativeShow calls while the ad is on screen; only Hide resets the flag.
		if (isShowing) return;
		isShowing = true;
		mAdvert.AdNativeShow(scene, this, mAdNative);
	}

	public void Hide(String scene) {
		isShowing = false;
		mAdvert.AdNativeHide(scene, this);
		// The new ad replaces mAdNative when it arrives, and the load callback destroys the old
		// one at that point.
		AdLoad();
	}

	public void OnDestroy() {
		if (mAdNative != null) {
			mAdNative.destroy();
		}
	}

	private void refreshAd() {
		CanRefresh = false;
		AdLoader.Builder builder = new AdLoader.Builder(
			mAdvert.ctx, this.mAdUnit);

		builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
			/** Called when a native ad is loaded. */
			@Override
			public void onNativeAdLoaded(NativeAd nativeAd) {
				CanRefresh = true;
				mIsLoading = false;

				// An ad that arrives while the activity is finishing or being recreated is
				// destroyed and not kept.
				if (mAdvert.ctx.isDestroyed() || mAdvert.ctx.isFinishing() ||
						mAdvert.ctx.isChangingConfigurations()) {
					// If this call back happens when the activity is finishing,
					// Destroy this ad
					nativeAd.destroy();
					return;
				}

				if (mAdNative != null) {
					mAdNative.destroy();
				}

				mAdNative = nativeAd;
				mAdNative.setOnPaidEventListener(AdNative.this);
				Log.d(AdmobAdvert.TAG, "AdNative AdLoad Ok");

			}
		});

		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(false).build();

		NativeAdOptions adOptions = new NativeAdOptions.Builder()
    	        .setVideoOptions(videoOptions)
    	        .build();
 
		builder.withNativeAdOptions(adOptions);
		AdLoader adLoader = builder.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				// This resets only the flags and records no mLoadFailTime, so an AdLoad call can
				// retry at once.
				CanRefresh = true;
				mIsLoading = false;
				Log.d(AdmobAdvert.TAG, loadAdError.getCode() + loadAdError.getMessage());
			}
		}).build();

		AdRequest adRequest = new AdRequest.Builder().build();
		adLoader.loadAd(adRequest);
	}
	
}
