/*
 * Loads an app-open ad with AppOpenAd.load and keeps the ad along with its load time. Show
 * displays that ad on an activity only while it is younger than four hours. Show can find no
 * usable ad, or the shown ad can be dismissed or fail to show. In each of those cases it calls
 * ICallback.OnAdSplashClose and starts another load so a fresh ad can be ready next time.
 * mIsShowing blocks overlapping shows and is cleared only in the dismiss and failure callbacks.
 * OnStateCheck is empty, so reloads come only from Show, its callbacks or outside calls to AdLoad.
 */
package com.calsanex.advert_admob;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.calsanex.sdk_module_i.ICallback;

import java.util.Date;

public class AdSplash extends AdBaseAdmob {

    private long mLoadOkTime = 0;

    // Retains current app open ad.
    private AppOpenAd mAdAppOpen = null;

    public AdSplash(AdmobAdvert advert, String adUnit) {
        super(advert, adUnit);
    }

        @Override
        public void OnCreate(ViewGroup view) {
            super.OnCreate(view);
        }

        @Override
        public void AdLoad() {
            super.AdLoad();
        }

        @Override
        protected void AdUnitLoad() {
            AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    // Stores the load time for wasLoadTimeLessThanNHoursAgo().
                    mAdAppOpen = ad;
                    // The load time is stored in milliseconds; isAdAvailable uses it to enforce
                    // the four-hour age limit.
                    mLoadOkTime = (new Date()).getTime();
                    OnAdLoadRst(true);
                    mAdvert.OnAdSplashLoadOk();
                    Log.d(AdmobAdvert.TAG, "Splash onAdLoaded.");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The recorded failure time makes AdLoad refuse reloads for TimeLoadFailInter
                    // seconds. A Show in that window calls the close callback, but the AdLoad it
                    // then makes returns without loading.
                    OnAdLoadRst(false);
                    Log.d(AdmobAdvert.TAG, "Splash onAdFailedToLoad: " + loadAdError.getMessage());

                }
            };

            // Request an AppOpenAd.
            AppOpenAd.load(mAdvert.app, this.mAdUnit, AdmobAdvert.buildRequest(), loadCallback);
        }

        @Override
        protected void OnStateCheck() {

        }
    
    // Show the App Open Ad if it is available
    public void Show(Activity activity) {
        // This early return fires no OnAdSplashClose, unlike the not-available path below.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Use mIsShowing to prevent Show() from displaying
        // multiple app open ads simultaneously.
        if (mIsShowing) {
            Log.d(AdmobAdvert.TAG, "Splash The app open ad is already showing.");
            return;
        }
        // If the app open ad is not available yet, invoke the callback function
        // then load the ad.
        if (!isAdAvailable()) {
            Log.d(AdmobAdvert.TAG, "Splash The app open ad is not ready yet.");
            ICallback.OnAdSplashClose();
            AdLoad();
            return;
        }

        Log.d(AdmobAdvert.TAG, "Splash Will show ad.");
        FullScreenContentCallback contentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(AdmobAdvert.TAG, "Splash onAdDismissedFullScreenContent.");
                        // The ad is cleared after one showing, so the AdLoad below is what
                        // supplies the next ad.
                        mAdAppOpen = null;
                        mIsShowing = false;
                        ICallback.OnAdSplashClose();
                        AdLoad();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d(AdmobAdvert.TAG, "Splash onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        mAdAppOpen = null;
                        mIsShowing = false;
                        ICallback.OnAdSplashClose();
                        AdLoad();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Log.d(AdmobAdvert.TAG, "Splash onAdShowedFullScreenContent.");
                    }
                };

        mAdAppOpen.setFullScreenContentCallback(contentCallback);
        // The flag is set before show so a second Show call during display is rejected.
        mIsShowing = true;
        mAdAppOpen.show(activity);
    }

    /** Check if the ad was loaded less than the given number of hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Example: an ad loaded 5 hours ago gives 18,000,000 ms, which is not below 4 × 3,600,000
        // = 14,400,000, so it counts as expired.
        long dateDifference = (new Date()).getTime() - this.mLoadOkTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /** Check if ad is available to show. */
    private boolean isAdAvailable() {
        // The null check comes first, so the age test never runs against the initial mLoadOkTime
        // of 0.
        return mAdAppOpen != null && wasLoadTimeLessThanNHoursAgo(4);
    }

}
