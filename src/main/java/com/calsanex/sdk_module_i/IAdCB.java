package com.calsanex.sdk_module_i;

/** The game's listener of ad events; the game hands it in through AdmobAdvert.iAdCB. */
public interface IAdCB {
    enum AdType {
        Banner,
        Interstitial,
        Reward
    }

    void OnAdShow(AdType type, String scene);

    void OnAdFinish(AdType type, String scene);

    void OnAdClick(AdType type, String scene);
}
