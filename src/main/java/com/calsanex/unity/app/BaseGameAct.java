/*
 * Unity activity that records itself as GameApp's main activity when created and forwards pause
 * and resume to the SDK object.
 */
package com.calsanex.unity.app;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class BaseGameAct extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameApp.Ins().mainCtx = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // GameApp.Ins().sdk must be non-null by the first pause, or this throws
        // NullPointerException.
        GameApp.Ins().sdk.OnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameApp.Ins().sdk.OnResume();
    }
}
