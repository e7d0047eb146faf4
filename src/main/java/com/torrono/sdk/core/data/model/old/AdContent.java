/*
 * Holds one ad parsed from a JSON response by Gson. @SerializedName maps snake_case keys onto
 * fields, and unannotated fields are read under their own names. A second set of vast* fields has
 * no snake_case key and starts empty. getLink and getDeepLink prefer those vast* values over the
 * plain link and deepLink whenever they hold text. Small predicates turn raw codes into booleans:
 * action for browser, apk and market handling, linkType for 302 links, and closable for whether
 * the ad can be dismissed. The remaining mutable fields carry per-ad runtime state such as click
 * counts and load, impression and showing flags.
 */
package com.torrono.sdk.core.data.model.old;

import android.text.TextUtils;

import com.torrono.sdk.core.base.log.FLog;
import com.torrono.sdk.core.data.model.FlatAdModel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializable so a whole ad can pass through Java serialization; every nested field type,
 * including Reward, SplashInfo and OmSDKInfo, must stay serializable too.
 */
public class AdContent implements Serializable {
    public String unitid = "";

    @SerializedName("campaign_id")
    public String campaignId = "";

    @SerializedName("creative_id")
    public String creativeId = "";

    public String title;
    public String desc;
    public String format;
    public String link;
    @SerializedName("deep_link")
    public String deepLink;
    @SerializedName("app_bundle")
    public String appBundle;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("app_size")
    public String appSize;
    @SerializedName("app_icon")
    public String appIcon;
    @SerializedName("ad_type")
    public String adType;

    @SerializedName("is_cta")
    public int isCta;

    @SerializedName("is_mute")
    public int isMute;

    @SerializedName("skip_after")
    public int skipAfter;

    @SerializedName("endpage_skip_after")
    public int endpageSkipAfter;

    @SerializedName("click_trackers")
    public List<String> clickTrackers;
    @SerializedName("imp_trackers")
    public List<String> impTrackers;

    @SerializedName("link_type")
    public String linkType;

    @SerializedName("ad_btn")
    public String adBtn;

    @SerializedName("show_type")
    public String showType;

    public String action;

    @SerializedName("imp_id")
    public String impId;

    @SerializedName("reward_info")
    public Reward rewardInfo; //激励视频相关配置

    @SerializedName("req_id")
    public String reqId;

    @SerializedName("win_nurl")
    public String winNurl;

    @SerializedName("bid_price")
    public float bidPrice;

    /**
     * 是否可以关闭广告
     */
    public int closable;

    /**
     * 是竖屏还是横向
     */
    public boolean isLandscape;

    public String platform;
    @SerializedName("app_category")
    public String appCategory;
    @SerializedName("app_ver")
    public String appVer;
    public String ctaDesc;
    public float rating;
    @SerializedName("refresh_time")
    public int refreshTime;
    public int priority;

    @SerializedName("website_id")
    public String websiteId;

    @SerializedName("more_icon")
    public List<Image> moreIcon;

    @SerializedName("more_app_tagid")
    public String moreAppTagId;

    @SerializedName("h5_link")
    public String h5Link;

    @SerializedName("intr_exit_link")
    public String intrExitLink;

    @SerializedName("advertiser_name")
    public String advertiserName;

    public List<Image> image;

    public Image icon;

    /**
     * Starts as an empty Video rather than null.
     */
    public Video video = new Video();

    public String html;

    public String htmlVastCode;

    public String videoSkipTime;

    public String duration;

    public String getDeepLink() {
        if (this.vastDeepLink != null && this.deepLink != null) {
            if (!this.vastDeepLink.equals(this.deepLink)) {
                FLog.INSTANCE.error("getLink 异常:vastDeepLink-" + this.vastDeepLink + ";deepLink-" + this.deepLink, FLog.Level.ERROR);
            }
        }
        if (this.vastDeepLink != null && !this.vastDeepLink.equals("")) {
            return this.vastDeepLink;
        } else {
            return this.deepLink;
        }
    }

    /**
     * Works like getDeepLink with vastAdLink and link. A non-empty vastAdLink always wins, even
     * when link is also set.
     */
    public String getLink() {
        if (this.vastAdLink != null && this.link != null) {
            if (!this.vastAdLink.equals(this.link)) {
                FLog.INSTANCE.error("getLink 异常:vastAdLink-" + this.vastAdLink + ";link-" + this.link, FLog.Level.ERROR);
            }
        }
        if (this.vastAdLink != null && !this.vastAdLink.equals("")) {
            return this.vastAdLink;
        } else {
            return this.link;
        }
    }


    /**
     * Only the value 1 means closable; 0 or any other number returns false.
     */
    public boolean isClosable() {
        return closable == 1;
    }

    private String htmlClickUrl = "";

    public String getHtmlClickUrl() {
        return htmlClickUrl;
    }

    public void setHtmlClickUrl(String originClickApi) {
        this.htmlClickUrl = originClickApi;
    }

    /**
     * Matching ignores case, so "Browser" also counts; a null or empty action returns false here
     * and in isApkAction and isGpMarketAction.
     */
    public boolean isBrowserAction() {
        return !TextUtils.isEmpty(action) && "browser".equalsIgnoreCase(action);
    }

    public boolean isApkAction() {
        return !TextUtils.isEmpty(action) && "apk".equalsIgnoreCase(action);
    }

    /**
     * Checks only the raw deepLink field, not the vastDeepLink that getDeepLink may return.
     */
    public boolean isDeepLinkAction() {
        return !TextUtils.isEmpty(deepLink);
    }

    public boolean isGpMarketAction() {
        return !TextUtils.isEmpty(action) && "market".equalsIgnoreCase(action);
    }

    public String listenerId;

    /**
     * Substring match: a linkType of "302_redirect" returns true, "301" returns false, and null
     * returns false.
     */
    public boolean is302Link() {
        if (linkType == null) {
            return false;
        }
        return linkType.contains("302");
    }

    public boolean clickAd;

    public boolean isLoad;

    public boolean AdImpressed;

    private String videoId;
    /**
     * Raw markup read from the JSON key xml, reached only through getVast and setVast.
     */
    @SerializedName("xml")
    private String vast;

    public long start = 0;

    /**
     * The vast* fields start as empty strings, zeros, false and empty lists instead of null. Until
     * they are filled, getLink and getDeepLink fall back to link and deepLink.
     */
    public List<String> vastImpressionMonitor = new LinkedList<String>();

    public List<String> vastClickMonitor = new LinkedList<String>();

    public String vastImageUrl = "";

    public int vastImageWidth = 0;

    public int vastImageHeight = 0;

    public String vastJsCode = "";

    public String vastAdLink = "";

    public String vastDeepLink = "";

    public FlatAdModel.AdVideo vastVideo = new FlatAdModel.AdVideo();

    public String vastTitle = "";

    public String vastDesc = "";

    public String vastVideoSkipTime = "";

    public Boolean vastIsLandscape = false;

    public String vastIconUrl = "";

    /**
     * Click count and last click time are private and change only through their setters.
     */
    private int clickTimes;

    private long clickedTime;

    public String refreshInterval;
    public int showtimes;

    @SerializedName("splash_info")
    public SplashInfo splashInfo;

    @SerializedName("omsdk_info")
    public OmSDKInfo omSDKInfo;
    public boolean isShowing;

    private String exitWidth;
    private String exitHeight;

    public String proxyUrl;

    public boolean isBidding;

    /**
     * Returns "" when image is null or empty, otherwise the url of the first entry.
     */
    public String getFirstImageUrl() {
        if (image != null && !image.isEmpty()) {
            return image.get(0).url;
        }
        return "";
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVast() {
        return vast;
    }

    public void setVast(String vast) {
        this.vast = vast;
    }

    public int getClickTimes() {
        return clickTimes;
    }

    public void setClickTimes(int clickTimes) {
        this.clickTimes = clickTimes;
    }

    public long getClickedTime() {
        return clickedTime;
    }

    public void setClickedTime(long clickedTime) {
        this.clickedTime = clickedTime;
    }


    public String getExitWidth() {
        return exitWidth;
    }

    public void setExitWidth(String exitWidth) {
        this.exitWidth = exitWidth;
    }

    public String getExitHeight() {
        return exitHeight;
    }

    public void setExitHeight(String exitHeight) {
        this.exitHeight = exitHeight;
    }
}
