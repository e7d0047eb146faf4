/*
 * Shows a banner ad inside the layout given to OnCreate and reloads it through the shared AdBase
 * throttle: AdLoad calls AdUnitLoad here, and the listener reports each result back through
 * OnAdLoadRst. OnAdLoadRst sets mIsReady on success or records the failure time. OnStateCheck runs
 * from the periodic CheckState. It starts a new load when the user closed the ad or no ad is
 * ready, unless a load is already running. Show, Hide and Remove only change the container's
 * visibility, so the AdView stays attached between calls.
 */
package com.calsanex.advert_admob;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.calsanex.sdk_module_i.IAdCB;
import com.calsanex.unity.LogUtil;

public class AdBanner extends AdBaseAdmob {
	private AdSize mAdSize = AdSize.BANNER;
	private AdView mAdView;

	private boolean isBeClosed = false;

	public AdBanner SetSize(AdSize adSize) {
		this.mAdSize = adSize;
		return this;
	}

	public AdBanner(AdmobAdvert advert, String adUnit) {
		super(advert, adUnit);
	}

	@Override
	public void OnCreate(ViewGroup view) {
		super.OnCreate(view);
	}

	@Override
	protected void AdUnitLoad() {
		// Any earlier AdView is taken out of the layout and destroyed before a new one is made, so
		// banners never stack in the container.
		if (this.mAdView != null) {
			this.mAdLayout.removeAllViews();
			this.mAdView.destroy();
		}

		mAdView = new AdView(mAdvert.ctx);
		mAdView.setAdSize(this.mAdSize);
		mAdView.setAdUnitId(this.mAdUnit);
		mAdView.setAdListener(listener);
		// Paid events reach onPaidEvent in AdBaseAdmob, which passes the revenue on to
		// AdmobAdvert.
		mAdView.setOnPaidEventListener(this);
		mAdLayout.addView(mAdView);
		mAdView.loadAd(AdmobAdvert.buildRequest());
	}

	/**
	 * Every callback feeds the AdBase state: load success or failure goes through OnAdLoadRst, and
	 * a close sets the flag that OnStateCheck reads.
	 */
	private final AdListener listener = new AdListener() {
		@Override
		public void onAdFailedToLoad(LoadAdError error) {
			super.onAdFailedToLoad(error);
			OnAdLoadRst(false);
			LogUtil.d(AdmobAdvert.TAG, "Banner Load Fail" + error);
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			OnAdLoadRst(true);
			LogUtil.d(AdmobAdvert.TAG, "Banner Load Ok");
		}

		@Override
		public void onAdImpression() {
			super.onAdImpression();
			if (mAdvert.iAdCB != null) {
				// The scene is the one stored by the last Show call, or an empty string if Show
				// has not run yet.
				mAdvert.iAdCB.OnAdShow(IAdCB.AdType.Banner, scene);
			}
			LogUtil.d(AdmobAdvert.TAG, "Banner Impression");
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			LogUtil.d(AdmobAdvert.TAG, "Banner Opened");
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			LogUtil.d(AdmobAdvert.TAG, "Banner Ad closed");
			isBeClosed = true;
		}
	};

	@Override
	protected void OnStateCheck() {
		if (this.mIsLoading) {
			return;
			//Loading Now
		}

		// A failed load leaves mIsReady false, so every check retries. AdLoad still refuses to
		// load within TimeLoadFailInter seconds of the failure.
		if (isBeClosed || !mIsReady) {
			isBeClosed = false;
			mIsReady = false;
			AdLoad();
		}
	}

	public void Show(String scene) {
		this.scene = scene;
		mAdLayout.setVisibility(View.VISIBLE);
	}

	public void ReShow() {
		mAdLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The scene argument is ignored. INVISIBLE hides the banner but keeps its space in the layout.
	 */
	public void Hide(String scene) {
		mAdLayout.setVisibility(View.INVISIBLE);
	}

	public void Remove() {
		mAdLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only returns the adaptive size; it is applied only if passed to SetSize before the next
	 * AdUnitLoad.
	 */
	public AdSize BannerAdSizeGet(Activity activity , ViewGroup adContainerView) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

			float widthPixels = outMetrics.widthPixels;
			float displayDensity = outMetrics.density;
			float adWidthPixels = adContainerView.getWidth();

			// If the ad hasn't been laid out, default to the full screen width.
			if (adWidthPixels == 0) {
				adWidthPixels = widthPixels;
			}

			// The width is turned from pixels into density-independent units, e.g. 1080 px at
			// density 2.75 gives 392 after truncation.
			int adWidth = (int) (adWidthPixels / displayDensity);

			return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}

}
