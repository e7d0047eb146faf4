/*
 * Robolectric tests of RedEyeAdvert's show calls on a started MainActivity. They cover banner
 * visibility, interstitial and reward results sent to Unity, the interstitial rules for each
 * scene, full-screen shows that fail, and native ads placed in their container with their size
 * reported. Idle(3000) lets consent and the first loads finish. Load counts come from AdmobAdvert
 * log messages, and game messages come from the Unity log.
 */
package com.zaldetec.puzzle.advert;

import static com.zaldetec.puzzle.AppRun.Advert;
import static com.zaldetec.puzzle.AppRun.Idle;
import static com.zaldetec.puzzle.AppRun.Unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zaldetec.puzzle.AppRun;
import com.zaldetec.puzzle.MainActivity;
import com.zaldetec.puzzle.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RedEyeAdvertTest {
    /**
     * The native headline is expected to carry this unit.
     */
    private static final String NATIVE_UNIT = "ca-app-pub-0000000000000000/0000000008";

    private MainActivity act;

    @Before
    public void SetUp() {
        act = AppRun.Start().get();
    }

    private long Count(String log) {
        return AppRun.Count("AdmobAdvert", log);
    }

    @Test
    public void BannerShowAndHide() {
        Idle(3000);
        ViewGroup banner = act.findViewById(R.id.ad_banner_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        Advert().BannerShow("Home");
        assertEquals(View.VISIBLE, banner.getVisibility());
        Advert().BannerHide("Home");
        // Hiding uses INVISIBLE, so the container keeps its space.
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void InterstitialShowsALoadedAdThenLoadsTheNext() {
        Idle(3000);
        assertTrue(Advert().InterstitialIsReady("Level"));
        Advert().InterstitialShow("Level");
        // The result is sent at once on show; Idle then lets the reload answer, which makes two
        // Oks.
        assertEquals(Collections.singletonList("RedEye.OnAdInterstitialRst({\"ok\":true,\"scene\":\"Level\"})"), Unity());
        Idle(100);
        assertEquals(2, Count("Interstitial Load Ok."));

        // Within 10 s of the last show the next one is skipped.
        Advert().InterstitialShow("Level");
        // Still one message: the skipped show sends no result.
        assertEquals(1, Unity().size());
    }

    @Test
    public void InterstitialScenes() {
        Idle(3000);
        // These four scenes are expected to send nothing. ReviveSkip sends its result only after
        // 300 ms: nothing at 299 ms, one message at 300 ms.
        for (String scene : Arrays.asList("Eliminate", "Eliminate0", "Eliminate1", "HomeResume")) {
            Advert().InterstitialShow(scene);
        }
        Advert().InterstitialShow("ReviveSkip");
        Idle(299);
        assertTrue(Unity().isEmpty());
        Idle(1);
        assertEquals(Collections.singletonList("RedEye.OnAdInterstitialRst({\"ok\":true,\"scene\":\"ReviveSkip\"})"), Unity());
    }

    @Test
    public void InterstitialWithNoAdTellsTheGameAndLoads() {
        Advert().InterstitialShow("Level");
        assertEquals(Collections.singletonList("RedEye.OnAdInterstitialRst({\"ok\":false,\"scene\":\"Level\"})"), Unity());
        Idle(100);
        assertEquals(1, Count("Interstitial Load Ok."));
    }

    @Test
    public void RewardShowsAndRewardsThePlayer() {
        Idle(3000);
        assertTrue(Advert().RewardIsReady("Revive", "1"));
        Advert().RewardShow("Revive", "1");
        Idle(100);
        assertEquals(Collections.singletonList("RedEye.OnAdRewardRst({\"ok\":true,\"scene\":\"Revive\",\"param\":\"1\"})"), Unity());
        assertEquals(2, Count("AdReward Load Ok"));
    }

    @Test
    public void RewardWithNoAdToastsAndLoads() {
        // With no Idle, nothing has loaded yet. Show toasts and sends no result to the game, but
        // it starts a load, which is ready after Idle.
        assertFalse(Advert().RewardIsReady("Revive", "1"));
        Advert().RewardShow("Revive", "1");
        assertEquals("Ads is not ready，please try later or check your network.", ShadowToast.getTextOfLatestToast());
        assertTrue(Unity().isEmpty());
        Idle(100);
        assertTrue(Advert().RewardIsReady("Revive", "1"));
    }

    @Test
    public void FullScreenAdsThatFailToShowTellTheGameAndLoadAgain() {
        Idle(3000);
        // Finishing the activity makes both full-screen shows fail. The interstitial's true result
        // is sent at once on show; false results for both follow during Idle, and each type loads
        // again.
        act.finish();
        Advert().RewardShow("Revive", "1");
        Advert().InterstitialShow("Level");
        Idle(100);
        assertEquals(Arrays.asList(
                "RedEye.OnAdInterstitialRst({\"ok\":true,\"scene\":\"Level\"})",
                "RedEye.OnAdRewardRst({\"ok\":false,\"scene\":\"Revive\",\"param\":\"1\"})",
                "RedEye.OnAdInterstitialRst({\"ok\":false,\"scene\":\"Level\"})"), Unity());
        assertEquals(2, Count("AdReward Load Ok"));
        assertEquals(2, Count("Interstitial Load Ok."));
    }

    @Test
    public void NativeShowFillsTheContainerAndTellsItsSize() {
        Idle(3000);
        ViewGroup container = act.findViewById(R.id.ad_native_container);
        Advert().NativeShow("Home");
        NativeAdView adView = (NativeAdView) container.getChildAt(0);
        assertEquals("Test ad: " + NATIVE_UNIT, ((TextView) adView.findViewById(R.id.ad_headline)).getText().toString());
        // This ad has no price and no icon, so SetText and the icon check hide those views.
        assertEquals(View.GONE, adView.findViewById(R.id.ad_price).getVisibility());
        assertEquals(View.GONE, adView.findViewById(R.id.ad_app_icon).getVisibility());
        assertNotNull(adView.getNativeAd());

        // After 10 ms one message has arrived. By 300 ms there are three, the third carrying the
        // container's laid-out size.
        Idle(10);
        assertEquals(1, Unity().size());
        Idle(290);
        String size = "RedEye.OnAdNativeShow({\"scene\":\"Home\",\"w\":" + container.getWidth() + ",\"h\":" + container.getHeight() + "})";
        List<String> messages = Unity();
        assertEquals(3, messages.size());
        assertEquals(size, messages.get(2));
        assertTrue(container.getHeight() > 0);

        Advert().NativeHide("Home");
        // Hiding empties the container and starts a new load.
        assertEquals(0, container.getChildCount());
        Idle(100);
        assertEquals(2, Count("AdNative AdLoad Ok"));
    }

    @Test
    public void NativeShowWithNoAdLoads() {
        ViewGroup container = act.findViewById(R.id.ad_native_container);
        Advert().NativeShow("Home");
        // No ad has loaded yet, so the container stays empty and the show starts the first load.
        assertEquals(0, container.getChildCount());
        Idle(100);
        assertEquals(1, Count("AdNative AdLoad Ok"));
    }
}
