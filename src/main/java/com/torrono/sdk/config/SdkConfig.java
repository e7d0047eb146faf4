/*
 * Mutable holder for SDK settings: a debug flag that starts false, and ad and log domain strings
 * that each start empty; the setters store values exactly as given.
 */
package com.torrono.sdk.config;

public class SdkConfig {
    private boolean isDebug = false;
    private String adDomain = "";
    private String logDomain = "";

    public String getAdDomain() {
        return this.adDomain;
    }

    public String getLogDomain() {
        return this.logDomain;
    }

    public boolean isDebug() {
        return this.isDebug;
    }

    public void setAdDomain(String adDomain) {
        this.adDomain = adDomain;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void setLogDomain(String logDomain) {
        this.logDomain = logDomain;
    }
}
