/*
 * Runs the install check, then creates and initializes the sdk that MainActivity later reaches
 * through MainApp.Ins().
 */
package com.zaldetec.puzzle;

import com.calsanex.unity.app.GameApp;

public class MainApp extends GameApp{

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidSdk.CheckIsInstallFromGP(this, getPackageName());
        sdk = new AndroidSdk();
        sdk.OnApplication(this);
    }
}
