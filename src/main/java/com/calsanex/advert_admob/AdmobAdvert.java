/*
 * Abstract base for an AdMob integration of the IAdvert interface: it keeps the Application and
 * Activity handed in through the lifecycle hooks, a main-thread Handler and a no-ads flag, and
 * leaves native-ad show and hide and splash-load handling to subclasses. OnApplication must run
 * before OnGdprOk and before the handler is used, since both depend on what it sets.
 */
package com.calsanex.advert_admob;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.calsanex.sdk_module_i.IAdCB;
import com.calsanex.sdk_module_i.IAdvert;
import com.calsanex.sdk_module_i.ICallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AdmobAdvert implements IAdvert {
    protected Application app;
    protected Activity ctx;

    public static String TAG = "AdmobAdvert";

    protected final int[] nativeDelay = {10, 100, 300};
    public Handler handler;

    public IAdCB iAdCB;

    @Override
    public void OnApplication(Application app) {
        this.app = app;
        // Bound to the main looper, so anything posted through it runs on the UI thread whichever
        // thread posts it; handler stays null until OnApplication runs.
        handler = new Handler(Looper.getMainLooper());
    }

    //region 虚方法
    @Override
    public void RewardBadgeCheck(String key, String... tIds) {
    }

    @Override
    public void OnCreate(Activity ctx) {
        this.ctx = ctx;
    }

    @Override
    public void OnTimeSpan(int v) {
    }

    protected boolean isNoAD = false;

    @Override
    public void NoAD(boolean bOk) {
        // Only stored here; subclasses can read the protected flag.
        isNoAD = bOk;
    }

    public void onAdRevenuePaid(AdValue adValue) {
    }

    public void OnAdInterstitialLoad(boolean bOk, String adUnit) {
    }

    //endregion

    public static AdRequest buildRequest() {
        return new AdRequest.Builder().build();
    }

    public void OnGdprOk() {
        // Initialize the Mobile Ads SDK after gathering GDPR consent
        MobileAds.initialize(app, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    public static void SetDebug(String id) {
        // Holds one fixed id plus the caller's id; the list from Arrays.asList has a fixed size.
        List<String> testDevices = Arrays.asList(
                "009DC5EA5E59032219D7B73FB71182A7",
                id);
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDevices)
                .build();

        // Applies to the SDK as a whole, so it affects ad requests made after this call.
        MobileAds.setRequestConfiguration(requestConfiguration);
    }

    public abstract void AdNativeShow(String scene, AdNative ad, NativeAd nativeAd);

    public abstract void AdNativeHide(String scene, AdNative ad);

    public void OnAdRewardNoFill(String scene, String param) {
        // Forwards to the static ICallback hook; subclasses can override this to handle a reward
        // no-fill differently.
        ICallback.OnAdRewardNoFill(scene, param);
    }

    public final List<String> ignore = new ArrayList<>();

    public abstract void OnAdSplashLoadOk();
}
