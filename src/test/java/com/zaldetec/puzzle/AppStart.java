package com.zaldetec.puzzle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would (README): MainApp from the manifest, then MainActivity through
 * create, start and resume; runs the main looper for 30 simulated seconds and prints the app's log.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void Start() {
        MainActivity act = AppRun.Start().get();
        System.out.println("MainActivity created: banner container " + act.findViewById(R.id.ad_banner_container)
                + ", native container " + act.findViewById(R.id.ad_native_container));

        // Long enough for consent and the first ad loads, which start by 3 simulated seconds.
        AppRun.Idle(30000);

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Log priorities run from VERBOSE 2 to ASSERT 7, so type 3 (DEBUG) prints 'D'; any
            // other type throws.
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
    }
}
