package com.calsanex.unity.app;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Calls the app's IApp.OnTimeSpan on the main thread after delay, then every period ms,
 * with the whole seconds elapsed since the last call.
 */
public class RedEyeTimer implements Runnable {
    private final Handler mHandler;
    private final long mDelay;
    private final long mPeriod;
    private long mLastTime;

    public RedEyeTimer(Context ctx, long delay, long period) {
        mHandler = new Handler(ctx.getMainLooper());
        mDelay = delay;
        mPeriod = period;
    }

    public void Begin() {
        mHandler.removeCallbacks(this);
        mLastTime = SystemClock.uptimeMillis();
        mHandler.postDelayed(this, mDelay);
    }

    @Override
    public void run() {
        int seconds = (int) ((SystemClock.uptimeMillis() - mLastTime) / 1000);
        mLastTime += seconds * 1000L;
        GameApp.Ins().sdk.iApp.OnTimeSpan(seconds);
        mHandler.postDelayed(this, mPeriod);
    }
}
