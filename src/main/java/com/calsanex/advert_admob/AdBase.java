/*
 * Holds the load state of one ad unit and throttles reloads. AdLoad skips the call while a load is
 * running or within TimeLoadFailInter seconds of a failure, then hands off to the subclass's
 * AdUnitLoad. The subclass reports back through OnAdLoadRst. CheckState must be called often with
 * the seconds that have passed. It runs OnStateCheck every TimeStateCheck seconds and clears a
 * loading flag that has gone unanswered for longer than TimeoutLoading.
 */
package com.calsanex.advert_admob;

import android.view.ViewGroup;

public abstract class AdBase {
	public int 	TimeShowInters = 10;			//插页广告最小间隔	
	public int 	TimeoutLoading = 8;	//超时加载间隔，标记为初始加载无返回且时间到，认为返回奔溃超时，此时会再次加载。
	public int 	TimeStateCheck = 3 * 6;		//状态检查间隔
	public int 	TimeLoadFailInter = 10;		//时间内至多再次加载	

	protected int timeSpan;
	protected long 	mLoadingTime;
	protected long 	mLoadFailTime;

	protected final String 	mAdUnit;
	protected String 		scene = "";
	protected String 		portal = "";

	protected boolean 		mIsLoading = false;
	protected boolean 		mIsReady = false;
	protected boolean       mIsShowing = false;

	protected long          mLastShowTime = 0;
	protected ViewGroup 	mAdLayout;

	public AdBase(String adUnit) {
		this.mAdUnit = adUnit;
	}

	protected abstract void AdUnitLoad();
	protected abstract void OnStateCheck();


	public void OnCreate(ViewGroup view) {
		this.mAdLayout = view;
	}
	public void AdLoad() {
		if (mIsLoading) {
			return;
			//Loading Now
		}

		long now = System.currentTimeMillis();
		// mLoadFailTime starts at 0, so the first load is never blocked.
		if (now - mLoadFailTime < TimeLoadFailInter * 1000L) {
			return;
		}

		mIsLoading = true;
		mLoadingTime = now;
		AdUnitLoad();
	}

	public void CheckState(int spanSec) {
		timeSpan += spanSec;

		if (timeSpan >= TimeStateCheck) {
			timeSpan = 0;
			OnStateCheck();
		}

		// With the default of 8, a load with no reply after 8 seconds is treated as lost, so the
		// next AdLoad can try again.
		if (mIsLoading && System.currentTimeMillis() - mLoadingTime > TimeoutLoading * 1000L) {
			mIsLoading = false;
		}
	}

	public void OnAdLoadRst(boolean isOk) {
		mIsLoading = false;
		if (isOk) {
			mIsReady = true;
		}else {
			mLoadFailTime = System.currentTimeMillis();
		}
	}

	public ViewGroup GetAdLayout() {
		return mAdLayout;
	}
}
