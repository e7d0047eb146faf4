package com.zaldetec.puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldetec.puzzle.advert.RedEyeAdvert;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the launcher does (MainApp comes from the manifest) and reads the app's log. */
public final class AppRun {

    /** MainActivity through create, start and resume. */
    public static ActivityController<MainActivity> Start() {
        // setup() also makes the activity visible, so its views get laid out.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper for ms simulated milliseconds. */
    public static void Idle(long ms) {
        // Only the looper clock moves; System.currentTimeMillis does not, which is why wall-clock
        // rules are tested with Thread.sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The messages written under tag, oldest first. */
    public static List<String> Logs(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /** How many times msg was written under tag. */
    public static long Count(String tag, String msg) {
        // Counts exact matches only, not messages that contain msg.
        return Logs(tag).stream().filter(msg::equals).count();
    }

    /** The Unity messages that the game has received. */
    public static List<String> Unity() {
        return Logs("Unity");
    }

    public static RedEyeAdvert Advert() {
        // Throws ClassCastException if iAdvert is not a RedEyeAdvert.
        return (RedEyeAdvert) MainApp.Ins().sdk.iAdvert;
    }
}
