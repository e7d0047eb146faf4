/*
 * Wraps one Google Mobile Ads rewarded unit. AdUnitLoad requests an ad, and the load callback
 * stores it and attaches a single RewardCB as both the full-screen listener and the reward
 * listener. RewardCB records whether a reward was earned during the current display. When the ad
 * closes, it reports that result through ICallback, clears the stored ad and requests a new one.
 * Loads are started from Show, IsReady(true) and the failure paths, since OnStateCheck does
 * nothing.
 */
package com.calsanex.advert_admob;

import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.calsanex.sdk_module_i.IAdCB;
import com.calsanex.sdk_module_i.ICallback;

public class AdReward extends AdBaseAdmob {
	
	private RewardedAd mRewardAd;
	private final RewardCB callback;
	private String mScene = "";

	public AdReward(AdmobAdvert advert, String adUnit) {
		super(advert, adUnit);
		callback = new RewardCB();
		// The gap in Show is in seconds, so this ignores repeat calls made within 1000 ms of the
		// previous show.
		TimeShowInters = 1;
	}

	@Override
	public void OnCreate(ViewGroup view) {
		super.OnCreate(view);
	}

	@Override
	protected void AdUnitLoad() {
		RewardedAd.load(mAdvert.ctx, mAdUnit, AdmobAdvert.buildRequest(), listener);
	}

	@Override
	protected void OnStateCheck() {
	}
	
	public void Show(String scene, String portal) {
		if(System.currentTimeMillis() - mLastShowTime < TimeShowInters * 1000L) {
			return;
		}

		this.scene = scene;
		this.portal = portal;
		// Scene and portal are joined with a dash, so "menu" and "coins" give "menu-coins". This
		// tag is passed to the iAdCB events.
		mScene = this.scene + "-" + this.portal;
		if (IsReady(true)) {
			mIsLoading = false;
			mIsReady = false;
			mLastShowTime = System.currentTimeMillis();
			mRewardAd.show(mAdvert.ctx, callback);
		}else {
			// IsReady(true) has already requested a load, so a later call may find an ad.
			mAdvert.OnAdRewardNoFill(scene, portal);
		}
	}


	public boolean IsReady(boolean isShowIfReady) {
		boolean isReady = mRewardAd != null;
		// With true, a missing ad triggers a load; with false, the method only reports the state.
		if (!isReady && isShowIfReady) {
			AdLoad();
		}
		return isReady;
	}

	private final RewardedAdLoadCallback listener = new RewardedAdLoadCallback() {
		@Override
		public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
			super.onAdLoaded(rewardedAd);
			OnAdLoadRst(true);
			mRewardAd = rewardedAd;
			mRewardAd.setFullScreenContentCallback(callback);
			mRewardAd.setOnPaidEventListener(AdReward.this);
			Log.d(AdmobAdvert.TAG, "AdReward Load Ok");
		}

		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			super.onAdFailedToLoad(loadAdError);
			OnAdLoadRst(false);
			Log.d(AdmobAdvert.TAG, "AdReward Load Fail " + loadAdError);
		}
	};
	
	private class RewardCB extends FullScreenContentCallback implements OnUserEarnedRewardListener{
		private boolean isRewarded = false;
		@Override
		public void onUserEarnedReward(@NonNull RewardItem item) {
			isRewarded = true;
			if (mAdvert.iAdCB != null) {
				mAdvert.iAdCB.OnAdFinish(IAdCB.AdType.Reward, mScene);
			}
		}

		@Override
		public void onAdShowedFullScreenContent() {
			// Resetting on each display keeps an earlier ad's reward from counting for this one.
			isRewarded = false;
			if (mAdvert.iAdCB != null) {
				mAdvert.iAdCB.OnAdShow(IAdCB.AdType.Reward, mScene);
			}
		}

		@Override
		public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
			mRewardAd = null;
			ICallback.OnAdRewardRst(false, scene, portal);
			AdLoad();
		}

		@Override
		public void onAdDismissedFullScreenContent() {
			mRewardAd = null;
			// The earned flag is sent only on dismissal, so closing before the reward event
			// reports false.
			ICallback.OnAdRewardRst(isRewarded, scene, portal);
			isRewarded = false;
			AdLoad();
		}

		@Override
		public void onAdClicked() {
			if (mAdvert.iAdCB != null) {
				mAdvert.iAdCB.OnAdClick(IAdCB.AdType.Reward, mScene);
			}
		}
	}
}
