/*
 * Robolectric tests of app start-up and the main screen. They cover the first-open analytics
 * events and the install source kept in the RedEye preferences, and the Unity player and ad
 * overlay placed in the content view. They also cover consent leading to a single Mobile Ads setup
 * and one load of each ad type, analytics fields reaching Firebase, and logo hiding, privacy,
 * pause and resume being passed on. Effects are read from the messages logged under each tag.
 */
package com.zaldetec.puzzle;

import static com.zaldetec.puzzle.AppRun.Logs;
import static com.zaldetec.puzzle.AppRun.Unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {
    /**
     * The four load messages, in the order expected once setup is done.
     */
    private static final List<String> LOADS = Arrays.asList(
            "Banner Load Ok", "Interstitial Load Ok.", "AdReward Load Ok", "AdNative AdLoad Ok");

    private SharedPreferences Prefs() {
        return MainApp.Ins().getSharedPreferences(AndroidSdk.RedEye, Context.MODE_PRIVATE);
    }

    @Test
    public void AppStartLogsTheFirstOpenOnceAndEveryOpen() {
        MainApp app = (MainApp) MainApp.Ins();
        // MainApp's onCreate has already run before the test. Reading with a default of true and
        // getting false shows that the flag was written.
        assertFalse(Prefs().getBoolean(AndroidSdk.KeyInstallByGP, true));
        assertEquals(Arrays.asList("setUserProperty user_channel=flat", "logEvent FirstOpenFlat",
                "logEvent FirstOpens", "logEvent AppOpen"), Logs("FirebaseAnalytics"));

        // A second onCreate adds two entries, the last being AppOpen.
        app.onCreate();
        assertEquals("logEvent AppOpen", Logs("FirebaseAnalytics").get(5));
        assertEquals(6, Logs("FirebaseAnalytics").size());
    }

    @Test
    public void InstallFromGooglePlayIsStoredAndKept() {
        MainApp app = (MainApp) MainApp.Ins();
        // With the preferences cleared, the next onCreate has no stored answer and reads the
        // installer.
        Prefs().edit().clear().commit();
        // com.android.vending is the Google Play Store's installer package.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        app.onCreate();
        assertTrue(Prefs().getBoolean(AndroidSdk.KeyInstallByGP, false));
        assertTrue(Logs("FirebaseAnalytics").containsAll(Arrays.asList(
                "setUserProperty user_channel=gplay", "logEvent FirstOpenGP")));

        // The stored answer stands, whatever the installer says later.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.other.store");
        app.onCreate();
        assertTrue(AndroidSdk.IsInstallByGP);
    }

    @Test
    public void MainScreenAddsTheOverlayRunsConsentAndLoadsTheAds() {
        MainActivity act = AppRun.Start().get();
        ViewGroup content = act.findViewById(android.R.id.content);
        // The Unity player is child 0 and the overlay child 1, so the ads draw above the game.
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertSame(act.mAdLayout, content.getChildAt(1));
        assertSame(act, MainApp.Ins().mainCtx);

        // After 2 s Mobile Ads is set up but no ad has loaded; by 3 s all four have loaded and the
        // banner's AdView is in its container.
        AppRun.Idle(2000);
        assertEquals(Arrays.asList("initialize", "initialization complete"), Logs("MobileAds"));
        assertTrue(Logs("AdmobAdvert").isEmpty());
        AppRun.Idle(1000);
        assertEquals(LOADS, Logs("AdmobAdvert"));
        ViewGroup banner = act.findViewById(R.id.ad_banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Consent answering again does not set the ads up twice.
        AppRun.Advert().OnGdprOk();
        AppRun.Idle(3000);
        // These 3 s match the time the first setup took to load all four ads, so a second setup
        // would have shown up here.
        assertEquals(2, Logs("MobileAds").size());
        assertEquals(LOADS, Logs("AdmobAdvert"));
    }

    @Test
    public void AnalysisLogReachesFirebaseWithTheFields() throws Exception {
        MainApp.Ins().sdk.iAnaly.AnalysisLog("LevelWin", new JSONObject().put("level", 3).put("mode", "hard"));
        MainApp.Ins().sdk.iAnaly.AnalysisLog("Quit", null);
        List<String> logs = Logs("FirebaseAnalytics");
        // The fields are expected in the order level, mode; a null object logs the event name
        // alone.
        assertEquals("logEvent LevelWin level=3 mode=hard", logs.get(logs.size() - 2));
        assertEquals("logEvent Quit", logs.get(logs.size() - 1));
    }

    @Test
    public void HideLogoTellsTheGame() {
        MainApp.Ins().sdk.iApp.OnHideLogo();
        assertEquals(Arrays.asList("RedEye.WifiCheckClose()"), Unity());
    }

    @Test
    public void ShowPrivacyOpensThePrivacyPage() {
        MainActivity act = AppRun.Start().get();
        AppRun.Idle(100);
        AppRun.Advert().ShowPrivacy();
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.google.com/Privacy Policy.html", intent.getData().toString());
    }

    @Test
    public void PauseAndResumeReachTheSdk() {
        ActivityController<MainActivity> controller = AppRun.Start();
        controller.pause().resume();
        // setup's resume gives the first OnResume; pause and resume then add one entry each.
        assertEquals(Arrays.asList("OnResume", "OnPause", "OnResume"), Logs("RedEyeSdk"));
    }
}
