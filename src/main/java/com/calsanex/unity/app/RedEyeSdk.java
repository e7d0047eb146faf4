/*
 * Base for the SDK bridge: it holds the analytics, advert and app modules and a context. The
 * context starts as the GameApp and is replaced by the activity in OnCreate, and subclasses supply
 * OnApplication.
 */
package com.calsanex.unity.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.calsanex.sdk_module_i.IAdvert;
import com.calsanex.sdk_module_i.IAnaly;
import com.calsanex.sdk_module_i.IApp;
import com.calsanex.unity.LogUtil;

public abstract class RedEyeSdk {
    public static final String TAG = "RedEyeSdk";

    public IAnaly iAnaly;
    public IAdvert iAdvert;
    public IApp iApp;
    public Context ctx;

    public RedEyeSdk() {
        // This is null if the object is built before GameApp.onCreate runs, until OnCreate sets an
        // activity.
        ctx = GameApp.Ins();
    }

    public abstract void OnApplication(Application application);

    public void OnCreate(Activity act) {
        ctx = act;
    }

    public void OnPause() {
        LogUtil.d(TAG, "OnPause");
    }

    public void OnResume() {
        LogUtil.d(TAG, "OnResume");
    }
}
