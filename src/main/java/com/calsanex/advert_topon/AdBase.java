/*
 * Keeps the loading, readiness and throttling state for one ad unit, and leaves the SDK calls to
 * subclasses through AdUnitLoad and OnStateCheck. AdLoad starts a load unless one is in flight or
 * the last failure was too recent. The subclass reports the SDK result to OnAdLoadRst, which
 * clears the loading flag and either marks the unit ready or records the failure time. CheckState
 * is meant to be called repeatedly with elapsed time.
 */
package com.calsanex.advert_topon;

import android.view.ViewGroup;

public abstract class AdBase {

    protected String scene = "";
    protected String portal = "";

    protected final String mAdUnit;
    protected ViewGroup mAdLayout;

    protected boolean mIsLoading = false;
    protected long mLoadingTime;
    protected boolean mIsReady = false;
    protected long mLoadFailTime;

    protected boolean mIsShowing = false;

    protected long mLastShowTime = 0;

    public int TimeShowInters = 10;
    public int TimeoutLoading = 8;
    public int TimeStateCheck = 18;
    public int TimeLoadFailInter = 10;
    protected int timeSpan = 0;

    public AdBase(String adUnit) { mAdUnit = adUnit; }

    public void OnCreate(ViewGroup container) {
        mAdLayout = container;
    }

    protected void AdLoad() {
        if (mIsLoading) { return; }

        long time = System.currentTimeMillis();
        // With TimeLoadFailInter at 10, a load requested 4 s after a failure is dropped, while one
        // requested 11 s after goes ahead.
        if (time - mLoadFailTime < (TimeLoadFailInter * 1000L)) {
            return;
        }

        mIsLoading = true;
        mLoadingTime = time;
        AdUnitLoad();
    }

    protected abstract void AdUnitLoad();

    public void CheckState(int deltaTime) {
        // deltaTime must use the same unit as TimeStateCheck; with 18, three calls of 6 trigger
        // one OnStateCheck and reset the counter.
        timeSpan += deltaTime;
        if (timeSpan >= TimeStateCheck) {
            timeSpan = 0;
            // do state check
            OnStateCheck();
        }
        if (mIsLoading) {
            long time = System.currentTimeMillis();
            // Without this reset, a lost SDK callback would leave mIsLoading true, and AdLoad
            // would refuse every later load.
            if (time - mLoadingTime > (TimeoutLoading * 1000L)) {
                mIsLoading = false;
            }
        }
    }

    protected abstract void OnStateCheck();

    public void OnAdLoadRst(boolean isSuccess) {
        mIsLoading = false;
        if (isSuccess) {
            mIsReady = true;
        }
        else {
            mLoadFailTime = System.currentTimeMillis();
        }
    }

    public ViewGroup GetAdLayout() {
        return mAdLayout;
    }

}
