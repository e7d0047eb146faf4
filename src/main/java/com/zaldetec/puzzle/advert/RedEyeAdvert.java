/*
 * Wires the AdMob banner, interstitial, rewarded and native ads into the game's ad interface. The
 * constructor picks ad unit IDs by install source. OnCreate binds each ad to its container and
 * starts the consent flow. That flow's callback, OnGdprOk, initialises the base once and tells
 * each ad to start 2.5 s later. Until then, timer ticks skip the ad state checks. The game's show
 * and hide requests are passed to the matching ad object, and some interstitial scenes are
 * filtered out or delayed.
 */
package com.zaldetec.puzzle.advert;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaldetec.puzzle.MainApp;
import com.zaldetec.puzzle.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.calsanex.advert_admob.AdBanner;
import com.calsanex.advert_admob.AdInterstitial;
import com.calsanex.advert_admob.AdNative;
import com.calsanex.advert_admob.AdReward;
import com.calsanex.advert_admob.AdmobAdvert;
import com.calsanex.advert_admob.GoogleUMP;
import com.calsanex.sdk_module_i.ICallback;
import com.calsanex.unity.app.GameApp;

import java.util.concurrent.atomic.AtomicBoolean;

public class RedEyeAdvert extends AdmobAdvert {

    private final AdBanner bannerAd;
    private final AdInterstitial intersAd;
    private final AdReward rewardAd;
    private final AdNative nativeAd;
    /**
     * Becomes true on the first OnGdprOk; it guards the one-time start and gates OnTimeSpan.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private final GoogleUMP googleUMP;

    public RedEyeAdvert(boolean IsInstallByGP) {
        // Each ad type has a Play-install unit and a non-Play unit, chosen by the flag.
        String bannerAdUnitID = IsInstallByGP ? "ca-app-pub-0000000000000000/0000000001" : "ca-app-pub-0000000000000000/0000000002";
        String interstitialAdID = IsInstallByGP ? "ca-app-pub-0000000000000000/0000000003" : "ca-app-pub-0000000000000000/0000000004";
        String rewardAdID = IsInstallByGP ? "ca-app-pub-0000000000000000/0000000005" : "ca-app-pub-0000000000000000/0000000006";
        String nativeAdID = IsInstallByGP ? "ca-app-pub-0000000000000000/0000000007" : "ca-app-pub-0000000000000000/0000000008";

        bannerAd = new AdBanner(this, bannerAdUnitID);
        intersAd = new AdInterstitial(this, interstitialAdID);
        rewardAd = new AdReward(this, rewardAdID);
        nativeAd = new AdNative(this, nativeAdID);

        //scenes whose interstitials are skipped
        ignore.add("Eliminate");
        ignore.add("Eliminate0");
        ignore.add("Eliminate1");
        ignore.add("HomeResume");

        googleUMP = new GoogleUMP();
    }

    @Override
    public void OnCreate(Activity act) {
        super.OnCreate(act);
        bannerAd.OnCreate(act.findViewById(R.id.ad_banner_container));
        // Interstitial and rewarded ads have no on-screen container, so null is passed.
        intersAd.OnCreate(null);
        rewardAd.OnCreate(null);
        nativeAd.OnCreate(act.findViewById(R.id.ad_native_container));

        // OnGdprOk is passed as the completion callback of the consent flow.
        googleUMP.OnCreate(act, new Runnable() {
            @Override
            public void run() {
                OnGdprOk();
            }
        });
    }

    @Override
    public void OnGdprOk() {
        // getAndSet lets only the first caller through, even across threads, and every later call
        // returns here.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        super.OnGdprOk();

        // The ads are started 2500 ms after the base initialisation, all four in one posted task.
        GameApp.Ins().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bannerAd.OnGdprOk();
                intersAd.OnGdprOk();
                rewardAd.OnGdprOk();
                nativeAd.OnGdprOk();
            }
        }, 2500);
    }

    public void ShowPrivacy() {
        googleUMP.ShowPrivacy();
    }

    @Override
    public void OnTimeSpan(int delta) {
        super.OnTimeSpan(delta);
        // Before consent completes only the base tick runs, so the banner and reward objects are
        // not polled before they have started.
        if (!isMobileAdsInitializeCalled.get()) {
            return;
        }

        bannerAd.CheckState(delta);
        rewardAd.CheckState(delta);
    }

    @Override
    public void BannerShow(String scene) {
        bannerAd.Show(scene);
    }

    @Override
    public void BannerHide(String scene) {
        bannerAd.Hide(scene);
    }

    @Override
    public void InterstitialShow(final String Scene) {
        if (ignore.contains(Scene)) {
            return;
        }
        // ReviveSkip is posted with a 300 ms delay, and other scenes are shown at once.
        if ("ReviveSkip".equals(Scene)) {
            GameApp.Ins().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intersAd.Show(Scene);
                }
            }, 300);
        } else {
            intersAd.Show(Scene);
            Log.d(TAG, Scene);
        }
    }

    @Override
    public boolean InterstitialIsReady(String scene) {
        // Reports ready for every scene without asking intersAd.
        return true;
    }

    @Override
    public void RewardShow(String Scene, String Param) {
        rewardAd.Show(Scene, Param);
    }

    @Override
    public boolean RewardIsReady(String Scene, String Param) {
        return rewardAd.IsReady(false);
    }

    @Override
    public void NativeShow(String Scene) {
        nativeAd.Show(Scene);
    }

    @Override
    public void NativeHide(String Scene) {
        nativeAd.Hide(Scene);
    }

    @Override
    public void AdNativeShow(final String scene, final AdNative ad, NativeAd nativeAd) {
        ViewGroup layout = ad.GetAdLayout();
        try {
            // If inflation or population throws before removeAllViews, the previous content stays.
            // The size callbacks below are scheduled either way.
            NativeAdView adView = (NativeAdView) ctx.getLayoutInflater().inflate(R.layout.ad_unified1, null);
            AdmobNativeRender.PopulateNativeAdView(ad, nativeAd, adView);
            layout.removeAllViews();
            layout.addView(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posts one size report per entry in nativeDelay, each reading the container's size when
        // it runs; with delays of 100 and 500, the game gets two reports, the later one after
        // layout has settled.
        for (int p : nativeDelay) {
            MainApp.Ins().handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ICallback.OnAdNativeShow(scene, ad.GetAdLayout().getWidth(), ad.GetAdLayout().getHeight());
                }
            }, p);
        }
    }

    @Override
    public void AdNativeHide(String scene, AdNative ad) {
        ad.GetAdLayout().removeAllViews();
    }

    @Override
    public void OnAdSplashLoadOk() {

    }

    @Override
    public void OnAdRewardNoFill(String scene, String param) {
        Toast.makeText(ctx, "Ads is not ready，please try later or check your network.", Toast.LENGTH_SHORT).show();
    }


    /**
     * Converts the banner container's width, or the screen width while the container is unmeasured
     * (0), from pixels to dp. For example, 1080 px at density 2.75 gives 392 dp for the anchored
     * adaptive size.
     */
    private AdSize BannerAdSizeGet(Activity act, AdBanner ad) {
        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        float density = metrics.density;
        float adWidthPixels = ad.GetAdLayout().getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = metrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(act, adWidth);
    }
}
