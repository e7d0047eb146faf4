package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

/** Stand-in for Google Mobile Ads (play-services-ads), which no registry here serves: only what the app calls. */
public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem item);
}
