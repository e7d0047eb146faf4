/*
 * Banner placement that puts an SDK ATBannerView into the base class's mAdLayout container.
 * OnCreate destroys any earlier banner, builds a 320dp-wide one whose listener reports load
 * results through OnAdLoadRst, and schedules the first load half a second later on the advert's
 * handler. When the user closes the banner, the view is removed and destroyed, and the next
 * OnStateCheck rebuilds it before reloading. Show and Hide only toggle the container's visibility.
 */
package com.calsanex.advert_topon;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class AdBanner extends AdBaseTopOn {

    /**
     * Set by onBannerClose and read by OnStateCheck. The closed view is already destroyed and
     * mAdView nulled, so it must be rebuilt rather than just reloaded.
     */
    private boolean isBeClosed = false;
    private ATBannerView mAdView;

    public AdBanner(TopOnAdvert advert, String unit) {
        super(advert, unit);
    }
    @Override
    public void OnCreate(ViewGroup container) {
        super.OnCreate(container);

        // Clears and destroys the previous banner, so repeated OnCreate calls leave only one
        // banner in the layout.
        if(mAdView!=null){
            mAdLayout.removeAllViews();
            mAdView.destroy();
        }

        mAdView = new ATBannerView(mAdvert.ctx);
        mAdView.setPlacementId(mAdUnit);
        mAdView.setBannerAdListener(new BannerListener());
        // 320dp converted to pixels, e.g. density 3.0 gives a width of 960px.
        int pixelViewWidth = (int)(mAdvert.ctx.getResources().getDisplayMetrics().density * 320);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(pixelViewWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        mAdView.setLayoutParams(params);
        mAdLayout.addView(mAdView);

        mAdvert.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdLoad();
            }
        }, 500L);
    }

    @Override
    protected void AdUnitLoad() { mAdView.loadAd(); }

    @Override
    protected void OnStateCheck() {
        // No new request while one is in flight.
        if (mIsLoading) {
            return;
        }
        // 若广告被关闭或未就绪则重新加载
        if (isBeClosed || !mIsReady) {
            if (isBeClosed) {
                OnCreate(mAdLayout);
            }
            // Flags are cleared before AdLoad, so the result callback sets readiness from a clean
            // state.
            isBeClosed = false;
            mIsReady = false;
            AdLoad();
        }
    }

    public void Show() { mAdLayout.setVisibility(View.VISIBLE); }
    /**
     * INVISIBLE hides the banner but keeps its layout space.
     */
    public void Hide() { mAdLayout.setVisibility(View.INVISIBLE); }
    private void Remove(){
        if(mAdView!=null && mAdView.getParent()!=null){
            try {
                ((ViewGroup)mAdView.getParent()).removeView(mAdView);
                mAdView.destroy();
                mAdView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class BannerListener implements ATBannerListener {
        @Override
        public void onBannerLoaded() {
            Log.i(TopOnAdvert.TAG, "onBannerLoaded");
            OnAdLoadRst(true);
        }

        @Override
        public void onBannerFailed(AdError adError) {
            OnAdLoadRst(false);
            Log.i(TopOnAdvert.TAG, "onBannerFailed - " + adError.getCode() + " - " + adError.getFullErrorInfo());
        }

        @Override
        public void onBannerClicked(ATAdInfo entity) {
            Log.i(TopOnAdvert.TAG, "onBannerClicked");
        }

        @Override
        public void onBannerShow(ATAdInfo entity) {
            Log.i(TopOnAdvert.TAG, "onBannerShow");
        }

        @Override
        public void onBannerClose(ATAdInfo entity) {
            Log.i(TopOnAdvert.TAG, "onBannerClose");
            // Only marks the close. The rebuild and reload wait for the next OnStateCheck.
            isBeClosed = true;
            Remove();
        }

        @Override
        public void onBannerAutoRefreshed(ATAdInfo entity) {
            Log.i(TopOnAdvert.TAG, "onBannerAutoRefreshed");
        }

        @Override
        public void onBannerAutoRefreshFail(AdError adError) {
            Log.i(TopOnAdvert.TAG, "onBannerAutoRefreshFail");
        }
    }
}
