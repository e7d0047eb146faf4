/*
 * Tests AdSplash with a RedEyeAdvert subclass that counts OnAdSplashLoadOk calls. A loaded ad is
 * shown once, its close goes to Unity and the next load begins. A show with no ad sends the close
 * at once and starts a load.
 */
package com.calsanex.advert_admob;

import static com.zaldetec.puzzle.AppRun.Idle;
import static com.zaldetec.puzzle.AppRun.Unity;
import static org.junit.Assert.assertEquals;

import com.zaldetec.puzzle.AppRun;
import com.zaldetec.puzzle.MainActivity;
import com.zaldetec.puzzle.MainApp;
import com.zaldetec.puzzle.advert.RedEyeAdvert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdSplashTest {
    private static final String CLOSE = "RedEye.OnAdSplashClose({})";

    private MainActivity act;
    private int loadOk;
    private AdSplash splash;

    @Before
    public void SetUp() {
        act = AppRun.Start().get();
        // The advert is built and set up on the app by hand, so loadOk counts only this splash's
        // loads.
        RedEyeAdvert advert = new RedEyeAdvert(false) {
            @Override
            public void OnAdSplashLoadOk() {
                loadOk++;
            }
        };
        advert.OnApplication(MainApp.Ins());
        splash = new AdSplash(advert, "ca-app-pub-0000000000000000/0000000009");
    }

    @Test
    public void ShowsALoadedAdOnceThenClosesAndLoadsTheNext() {
        splash.AdLoad();
        Idle(100);
        assertEquals(1, loadOk);

        splash.Show(act);
        // The second Show is expected neither to show again nor to send another close.
        splash.Show(act);
        assertEquals(1, AppRun.Count("AdmobAdvert", "Splash Will show ad."));
        Idle(100);
        assertEquals(Collections.singletonList(CLOSE), Unity());
        // Two loads: the first, plus the one started when the ad closed.
        assertEquals(2, loadOk);
    }

    @Test
    public void ShowWithNoAdClosesAtOnceAndLoads() {
        splash.Show(act);
        assertEquals(Collections.singletonList(CLOSE), Unity());
        Idle(100);
        assertEquals(1, loadOk);
    }
}
