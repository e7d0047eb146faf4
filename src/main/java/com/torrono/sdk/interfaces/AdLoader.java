/*
 * Declares the load, readiness check, show and preload calls that an ad loader exposes.
 */
package com.torrono.sdk.interfaces;

public interface AdLoader {

    void loadAd();

    boolean isReady();

    void show();

    void preload(boolean isPreload);
}
