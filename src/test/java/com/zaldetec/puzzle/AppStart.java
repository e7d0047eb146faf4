package com.zaldetec.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Starts the app as Android would (README): MainApp from the manifest, then MainActivity through
 * create, start and resume; runs the main looper for 30 simulated seconds and prints the app's log.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void Start() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        View banner = act.findViewById(R.id.ad_banner_container);
        View nativeAd = act.findViewById(R.id.ad_native_container);
        System.out.println("MainActivity created: banner container " + banner + ", native container " + nativeAd);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
        }
    }
}
