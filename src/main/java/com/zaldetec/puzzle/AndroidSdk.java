/*
 * Bridges the app to Firebase analytics and to the ad layer. The constructor registers this object
 * as the analytics and app handler and builds the ad handler. OnApplication logs the open events,
 * and OnCreate starts the ads and the timer. CheckIsInstallFromGP has to run before construction,
 * because the constructor and OnApplication read the static IsInstallByGP flag to choose the ad
 * units and the channel label.
 */
package com.zaldetec.puzzle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.zaldetec.puzzle.advert.RedEyeAdvert;
import com.calsanex.analy_firebase.FirebaseAnaly;
import com.calsanex.sdk_module_i.IAnaly;
import com.calsanex.sdk_module_i.IApp;
import com.calsanex.unity.app.RedEyeSdk;
import com.calsanex.unity.app.RedEyeTimer;

import org.json.JSONObject;

public class AndroidSdk extends RedEyeSdk implements IApp, IAnaly {

    /**
     * Set only by CheckIsInstallFromGP and false until then, which selects the non-Play ad units
     * and the "flat" channel.
     */
    public static boolean IsInstallByGP;
    public static final String KeyInstallByGP = "KeyInstallByGP";
    public static final String KeyFirstOpen = "KeyFirstOpen";
    public static final String RedEye = "RedEye";

    private final FirebaseAnaly mAnaly;
    private RedEyeTimer mTimer;

    public AndroidSdk() {
        super();
        iAnaly = this;
        mAnaly = new FirebaseAnaly();
        iAdvert = new RedEyeAdvert(IsInstallByGP);
        iApp = this;
        mTimer = new RedEyeTimer(ctx, 5000, 5000);
    }

    @Override
    public void OnApplication(Application application) {
        iAdvert.OnApplication(application);
        mAnaly.OnApplication(application);
        mAnaly.GetMFA().setUserProperty("user_channel", IsInstallByGP ? "gplay" : "flat");

        SharedPreferences sp = application.getSharedPreferences(RedEye, Context.MODE_PRIVATE);
        // The KeyFirstOpen marker is absent only before its first write, so a Play install logs
        // FirstOpenGP and FirstOpens once, and every launch logs AppOpen.
        if (!sp.contains(KeyFirstOpen)) {
            AnalysisLog("FirstOpen" + (IsInstallByGP ? "GP" : "Flat"), null);
            AnalysisLog("FirstOpens", null);
            sp.edit().putBoolean(KeyFirstOpen, true).apply();
        }

        AnalysisLog("AppOpen", null);
    }

    @Override
    public void OnCreate(Activity act) {
        super.OnCreate(act);
        iAdvert.OnCreate(act);
        mTimer.Begin();
    }

    @Override
    public void OnPause() {
        super.OnPause();
    }

    @Override
    public void OnResume() {
        super.OnResume();
    }

    @Override
    public void AnalysisLog(String EventKey, JSONObject EventValue) {
        mAnaly.AnalysisLog(EventKey, EventValue);
    }

    @Override
    public void OnHideLogo() {
        MainApp.SendMsgToUnity(RedEye, "WifiCheckClose", null);
    }

    @Override
    public void OnTimeSpan(int delta) {
        iAdvert.OnTimeSpan(delta);
    }

    public static void CheckIsInstallFromGP(Context ctx, String PackageName) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(RedEye, Context.MODE_PRIVATE);
            // A cached answer wins, so the installer is queried only on the first call, and later
            // launches reuse that result.
            if (sp.contains(KeyInstallByGP)) {
                IsInstallByGP = sp.getBoolean(KeyInstallByGP, false);
            } else {
                // True only when the installer is the Play Store package. Calling equals on the
                // constant makes a null installer, such as a sideloaded install, compare false.
                IsInstallByGP = "com.android.vending".equals(ctx.getPackageManager().getInstallerPackageName(PackageName));
                // commit writes synchronously, so the flag is stored before this method returns.
                sp.edit().putBoolean(KeyInstallByGP, IsInstallByGP).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
