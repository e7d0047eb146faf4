/*
 * Robolectric tests of the shared load rules, driven through AdInterstitial. A load is not
 * restarted while one runs, a failed load blocks new loads for a time, an unanswered load is
 * dropped after a timeout, and the periodic state check reloads at its own interval. Results are
 * read by counting AdmobAdvert log messages, and the banner and reward counters are read by
 * reflection.
 */
package com.calsanex.advert_admob;

import static com.zaldetec.puzzle.AppRun.Advert;
import static com.zaldetec.puzzle.AppRun.Idle;
import static org.junit.Assert.assertEquals;

import com.zaldetec.puzzle.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBaseTest {
    private static final String UNIT = "ca-app-pub-0000000000000000/0000000099";

    @Before
    public void SetUp() {
        AppRun.Start();
    }

    private long Count(String log) {
        return AppRun.Count("AdmobAdvert", log);
    }

    @Test
    public void ALoadIsNotRestartedWhileOneRuns() {
        AdInterstitial ad = new AdInterstitial(Advert(), UNIT);
        ad.AdLoad();
        ad.AdLoad();
        // Idle lets the load's answer arrive; a single Ok shows the second AdLoad started nothing.
        Idle(100);
        assertEquals(1, Count("Interstitial Load Ok."));
    }

    // The rules below count wall-clock time (System.currentTimeMillis), which Robolectric leaves running.
    @Test
    public void AFailedLoadBlocksNewLoadsForTimeLoadFailInter() throws Exception {
        AdInterstitial ad = new AdInterstitial(Advert(), "");
        // The value is counted in seconds: the block lasts 1 s, which the 1000 ms sleep reaches,
        // so only the third AdLoad fails again.
        ad.TimeLoadFailInter = 1;
        ad.AdLoad();
        Idle(100);
        ad.AdLoad();
        Idle(100);
        assertEquals(1, Count("Interstitial Load Fail."));

        Thread.sleep(1000);
        ad.AdLoad();
        Idle(100);
        assertEquals(2, Count("Interstitial Load Fail."));
    }

    @Test
    public void ALoadThatNeverAnswersIsGivenUpAfterTimeoutLoading() throws Exception {
        AdInterstitial ad = new AdInterstitial(Advert(), UNIT);
        ad.TimeoutLoading = 1;
        ad.AdLoad();
        // The answer waits in the main looper, which does not run here.
        ad.CheckState(1);
        // At 1 s the load still runs, so this call does nothing. After 1.1 s, past the 1 s
        // TimeoutLoading, CheckState drops it, and the next AdLoad starts a second load; both
        // answers then arrive during Idle.
        ad.AdLoad();
        Thread.sleep(1100);
        ad.CheckState(1);
        ad.AdLoad();
        Idle(100);
        assertEquals(2, Count("Interstitial Load Ok."));
    }

    @Test
    public void TheStateCheckComesEveryTimeStateCheckSeconds() {
        AdInterstitial ad = new AdInterstitial(Advert(), "");
        ad.TimeLoadFailInter = 0;
        ad.AdLoad();
        Idle(100);
        assertEquals(1, Count("Interstitial Load Fail."));

        // The check reloads an ad that is not ready, once every TimeStateCheck seconds.
        for (int i = 1; i < ad.TimeStateCheck; i++) {
            ad.CheckState(1);
        }
        Idle(100);
        assertEquals(1, Count("Interstitial Load Fail."));
        ad.CheckState(1);
        Idle(100);
        assertEquals(2, Count("Interstitial Load Fail."));
    }

    @Test
    public void TheTimerReachesTheBannerAndRewardStateChecks() throws Exception {
        Idle(5000);
        // 5 s of timer ticks add 5 to each counter.
        assertEquals(5, Field("bannerAd").timeSpan);
        assertEquals(5, Field("rewardAd").timeSpan);
        Idle(15000);
        // 20 s reached TimeStateCheck (18 s): the count starts again.
        assertEquals(0, Field("bannerAd").timeSpan);
    }

    /**
     * Reads a private field of the advert by reflection; it fails if the field is missing or is
     * not an AdBase.
     */
    private AdBase Field(String name) throws Exception {
        java.lang.reflect.Field field = Advert().getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (AdBase) field.get(Advert());
    }
}
