/*
 * Application singleton: onCreate stores the instance for Ins() and creates a main-thread Handler.
 * The public sdk and mainCtx fields are shared state that other classes set and read.
 */
package com.calsanex.unity.app;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

public class GameApp extends Application {
    private static GameApp mIns;

    public RedEyeSdk sdk;
    public Handler handler;
    public Activity mainCtx;

    /**
     * Returns null until onCreate has run.
     */
    public static GameApp Ins() {
        return mIns;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mIns = this;
        handler = new Handler(Looper.getMainLooper());
    }

    public static void SendMsgToUnity(String obj, String method, String msg) {
        // A null message is sent as an empty string.
        UnityPlayer.UnitySendMessage(obj, method, msg == null ? "" : msg);
    }
}
