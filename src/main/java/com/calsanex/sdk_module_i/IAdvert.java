/*
 * Ad-provider contract: OnApplication and OnCreate hook the app and activity lifecycle, and each
 * show, hide or readiness call names the game scene asking for the ad. Reward calls also carry a
 * param.
 */
package com.calsanex.sdk_module_i;

import android.app.Activity;
import android.app.Application;

public interface IAdvert {
    void OnApplication(Application app);

    void OnCreate(Activity ctx);

    void OnTimeSpan(int v);

    void RewardBadgeCheck(String key, String... tIds);

    void NoAD(boolean bOk);

    void BannerShow(String scene);

    void BannerHide(String scene);

    void InterstitialShow(String scene);

    boolean InterstitialIsReady(String scene);

    void RewardShow(String scene, String param);

    boolean RewardIsReady(String scene, String param);

    void NativeShow(String scene);

    void NativeHide(String scene);
}
