/*
 * Adapts the AnyThink ATSDK to the IAdvert interface and leaves native ad display to subclasses
 * through AdNativeShow. OnApplication sets up the handler and SDK for the process. OnCreate stores
 * the activity and runs the EU traffic check that may show the consent dialog. NoAD only records a
 * flag, and reward no-fill events are forwarded to ICallback.
 */
package com.calsanex.advert_topon;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.NetTrafficeCallback;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;
import com.calsanex.sdk_module_i.IAdCB;
import com.calsanex.sdk_module_i.IAdvert;
import com.calsanex.sdk_module_i.ICallback;

import java.util.ArrayList;
import java.util.List;

public abstract class TopOnAdvert implements IAdvert {
    public final static String TAG = "TopOnAdvert";

    private final String appId;
    private final String appKey;

    public Activity ctx;
    public Handler handler;

    public IAdCB iAdCB;
    protected final int[] nativeDelay = new int[]{10, 100, 300};
    public final List<String> ignore = new ArrayList<>();

    public TopOnAdvert(final String appId, final String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public void OnApplication(Application application) {
        // Anything posted to this handler runs on the looper of the thread that called
        // OnApplication.
        handler = new Handler(Looper.myLooper());

        try {
            // Application.getProcessName exists only from API 28. WebView forbids processes
            // sharing one data directory, so a secondary process such as "app:remote" gets its own
            // suffix. The main process keeps the default directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                String packageName = application.getPackageName();
                if (!packageName.equals(processName)) {
                    // This must happen before any WebView is created in the process, which is why
                    // it comes before ATSDK.init.
                    WebView.setDataDirectorySuffix(processName);
                }
            }
        } catch (Exception e) {
        }

        // The application context is passed so the SDK does not hold the activity.
        ATSDK.init(application.getApplicationContext(), appId, appKey);
    }

    @Override
    public void OnCreate(Activity ctx) {
        this.ctx = ctx;

        // The callback uses the ctx parameter rather than the field, so a later OnCreate call does
        // not change which activity shows this dialog.
        ATSDK.checkIsEuTraffic(ctx, new NetTrafficeCallback() {
            @Override
            public void onResultCallback(boolean bEUTraffic) {
                // Non-EU traffic and a failed check both end without any consent prompt.
                if (bEUTraffic) {
                    // Ask the user for consent while the GDPR level is still undecided
                    if (ATSDK.getGDPRDataLevel(ctx) == ATSDK.UNKNOWN) {
                        ATSDK.showGdprAuth(ctx);
                    }
                }
            }

            @Override
            public void onErrorCallback(String errorMsg) {

            }
        });
    }

    /**
     * This stays false until NoAD is called.
     */
    protected boolean isNoAD = false;

    @Override
    public void NoAD(boolean noAD) {
        this.isNoAD = noAD;
    }

    public abstract void AdNativeShow(final String scene, final AdNative adNative, final NativeAd data, final ATNativeAdView nativeAdView);

    @Override
    public void OnTimeSpan(int delta) {

    }

    @Override
    public void RewardBadgeCheck(String key, String... tIds) {

    }

    /**
     * This is public and non-final, so subclasses can override it.
     */
    public void OnAdRewardNoFill(String scene, String param) {
        ICallback.OnAdRewardNoFill(scene, param);
    }
}
