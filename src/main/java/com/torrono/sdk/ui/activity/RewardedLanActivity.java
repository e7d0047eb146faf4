/*
 * Full-screen activity that shows one rewarded ad. It rebuilds the ad content from a JSON intent
 * extra and picks one of two ad view classes from an A/B test result. It then wires in the
 * listener registered in RewardedAd.listeners and forwards resume, pause and destroy to the view.
 * A back press closes the screen only once the view reports it is closeable, and the close
 * callbacks and tracking fire first.
 */
package com.torrono.sdk.ui.activity;

import sdk.core.internal.util.AdUtils;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torrono.sdk.builder.RewardedAd;
import com.torrono.sdk.callback.AdListener;
import com.torrono.sdk.callback.RewardedAdListener;
import com.torrono.sdk.core.data.collection.EventTrack;
import com.torrono.sdk.core.data.koin.DataModule;
import com.torrono.sdk.core.data.model.ConfigModel;
import com.torrono.sdk.core.data.model.old.AdContent;
import com.torrono.sdk.ui.view.FullBaseView;
import com.torrono.sdk.ui.view.RewardedAdViewKt;
import com.torrono.sdk.ui.view.RewardedView;
import com.google.gson.Gson;

public class RewardedLanActivity extends BaseActivity {

    public FullBaseView adView;
    public AdContent adContent;
    public AdListener adListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gson returns null for a missing extra, which leaves adContent null and the listener
        // unset below.
        String gsonStr = getIntent().getStringExtra("AD_CONTENT");
        Gson gson = new Gson();
        adContent = gson.fromJson(gsonStr, AdContent.class);
        ConfigModel.ABTest.ABTestConfig.Option rewardedTest = (ConfigModel.ABTest.ABTestConfig.Option) DataModule.INSTANCE.getBucketsTest()
                .getABTestResult("66b75904-802d-43fa-8dad-40d17dd99231").get();
        // The option id is compared to two fixed ids. A null result or an unmatched id falls back
        // to RewardedView, the same view the first id selects.
        if(rewardedTest!=null&& "baef5f95-40e8-4f6d-99fa-fefa0d6fa83d".equals(rewardedTest.getId())){
            adView = new RewardedView(this);
        }else if(rewardedTest!=null&& "8d7f8be3-ce0a-4e6c-b15c-bc0cc58209ad".equals(rewardedTest.getId())){
            adView = new RewardedAdViewKt(this);
        }else{
            adView = new RewardedView(this);
        }
        if (adContent != null) {
            // The listener is looked up by the id carried in the content, so the caller must have
            // stored it in the static map before starting this activity.
            adListener = RewardedAd.listeners.get(adContent.listenerId);
        }
        adView.setAdListener((RewardedAdListener) adListener);
        // The view is bound to the content and then set as the whole window content, filling it in
        // both directions.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adView.bindAd(adContent);
        setContentView(adView, layoutParams );
    }


    @Override
    public void onBackPressed() {
        // While the view reports it is not closeable, the press is swallowed and the activity
        // stays open. A null view always lets back through.
        if (null == adView || adView.isCloseable()) {
            if (adListener != null) {
                adListener.onAdClose();
            } else {
                EventTrack.INSTANCE.trackWithoutListener("onAdClose", "reward");
            }
            // A close event is tracked whether or not a listener existed. The map entry is then
            // removed so the static map does not keep the listener after the activity finishes.
            EventTrack.INSTANCE.trackClose(AdUtils.buildEventParams("reward", adContent, -1));
            RewardedAd.listeners.remove(adContent.listenerId);
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            // The view is resumed before the superclass call here and stopped before it in
            // onPause, so the view follows the activity's foreground state.
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (null != adView) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
