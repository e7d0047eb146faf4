/*
 * Holds one ad as a flat, Gson-mapped record and converts it to and from the AdContent type in the
 * old model package. Constructor properties carry the server JSON fields, and the mutable
 * properties below them carry runtime state and values taken from the VAST text in vast, which
 * parsingVastData fills in place. The read-only getters choose between those VAST values and the
 * plain fields, so they reflect VAST data only after parsingVastData has run or after
 * formAdContent has copied the vast fields from an AdContent. Both conversion functions catch any
 * exception, log it through FLog and return an empty object instead of throwing.
 */
package com.torrono.sdk.core.data.model

import a.a.a.g.b.f
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.model.old.AdContent
import com.torrono.sdk.core.data.model.old.Image
import com.torrono.sdk.core.data.model.old.Video
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class FlatAdModel(
    @SerializedName("action") val action: String? = null,
    @SerializedName("ad_btn") val ad_btn: String? = null,
    @SerializedName("ad_type") val ad_type: String? = null,
    @Deprecated("项目里没有使用")
    @SerializedName("advertiser_name") val advertiser_name: String? = null,
    @SerializedName("app_bundle") val app_bundle: String? = null,
    @SerializedName("app_category") val app_category: String? = null,
    @SerializedName("app_icon") val app_icon: String? = null,
    @Deprecated("项目里没有使用")
    @SerializedName("app_size") val app_size: String? = null,
    @SerializedName("app_ver") val app_ver: String? = null,
    @SerializedName("app_name") val app_name: String? = null,
    @SerializedName("bid_price") val bid_price: Float? = null,
    @SerializedName("campaign_id") val campaign_id: String? = null,
    @SerializedName("click_trackers") val click_trackers: List<String?> = emptyList(),
    @SerializedName("closable") val closable: Int? = null,
    @SerializedName("creative_id") val creative_id: String? = null,
    @Deprecated("项目里没有使用")
    @SerializedName("cta_desc") val cta_desc: String? = null,
    @SerializedName("deep_link") val deep_link: String? = null,
    @SerializedName("desc") val desc: String? = null,
    @SerializedName("endpage_skip_after") val endpage_skip_after: Int? = null,
    @SerializedName("html") val html: String? = null,
    val h5_link: String? = null,
    @SerializedName("icon") val icon: AdImage? = null,
    @SerializedName("imp_id") val imp_id: String? = null,
    @SerializedName("imp_trackers") val imp_trackers: List<String?> = emptyList(),
    @SerializedName("industry_key") val industry_key: String? = null,
    @SerializedName("intr_exit_link") val intr_exit_link: String? = null,
    @Deprecated("项目里没有使用")
    @SerializedName("is_cta") val is_cta: Int? = null,
    @SerializedName("is_mute") val is_mute: Int? = null,
    @SerializedName("link") val link: String? = null,
    @SerializedName("link_type") val link_type: String? = null,
    @SerializedName("more_icon") val more_icon: List<AdImage> = emptyList(),
    @SerializedName("platform") val platform: String? = null,
    @SerializedName("priority") val priority: Int? = null,
    @SerializedName("rating") val rating: Float? = null,
    @Deprecated("项目里没有使用")
    @SerializedName("refresh_interval") val refresh_interval: Int? = null,
    @SerializedName("refresh_time") val refresh_time: Int? = null,
    @SerializedName("req_id") val req_id: String? = null,
    @SerializedName("show_type") val show_type: String? = null,
    @SerializedName("showtimes") val showtimes: Int? = null,
    @SerializedName("skip_after") val skip_after: Int? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("unitid") val unitid: String? = null,
    @SerializedName("website_id") val website_id: String? = null,
    @SerializedName("win_dsp_id") val win_dsp_id: Int? = null,
    @SerializedName("win_nurl") val win_nurl: String? = null,
    @SerializedName("xml") val vast: String? = null,
    @SerializedName("reward_info") val reward_info: Reward? = null,
    @SerializedName("more_app_tagid") val more_app_tagid: String? = null,
    @SerializedName("splash_info") val splash_info: SplashInfo? = null,
    @SerializedName("omsdk_info") val omsdk_info: OmSDKInfo? = null,
    @SerializedName("image") val image: List<AdImage> = emptyList(),
    @SerializedName("video") val video: AdVideo? = null,
    @SerializedName("videoId") val videoId: String? = null,
) : Serializable {

    // State from here down is not part of the constructor. formAdContent copies it in a separate
    // apply block, and toAdContent writes it back field by field.
    var htmlVastCode: String? = null
    var videoSkipTime: String? = null
    var duration: String? = null
    var isLandscape: Boolean = false
    var isLoad: Boolean = false
    // Nullable but defaults to 0. toAdContent also writes 0 for null, so both cases look the same
    // on the AdContent side.
    var start: Long? = 0

    var proxyUrl: String? = null

    /**
     * 记录用户是否点击此广告
     */
    var clickAd: Boolean = false

    /**
     * 记录用户是否曝光此广告
     */
    var AdImpressed: Boolean = false
    // Null means no click time has been recorded. toAdContent turns null into 0.
    var clickedTime:Long? = null

    var listenerId: String? = null
    var format:String? = null
    var isShowing :Boolean = false
    var exitWidth: String? = null
    var exitHeight: String? = null

    // A null or empty list here makes impTrackers fall back to imp_trackers. The same rule links
    // vastClickMonitor to clickTrackers.
    var vastImpressionMonitor: List<String?>? = null
    var vastClickMonitor: List<String?>? = null
    var vastIconUrl: String? = null
    var vastImageUrl: String? = null
    var vastImageWidth: Int? = null
    var vastImageHeight: Int? = null
    var vastJsCode: String? = null
    var vastAdLink: String? = null
    var vastDeepLink: String? = null
    // Starts as an AdVideo with all defaults, so it is never null. parsingVastData changes its
    // fields in place, while formAdContent replaces the whole reference.
    var vastVideo: AdVideo = AdVideo()
    var vastTitle: String? = null
    var vastDesc: String? = null
    var vastVideoSkipTime: String? = null
    // Stays null until VAST data or an AdContent sets it. toAdContent writes false for null.
    var vastIsLandscape: Boolean? = null
    // An empty string means unset. Any non-empty value takes priority over every other link in
    // adLink.
    var htmlClickUrl: String = ""

    data class Reward(
        @SerializedName("reward_notify_url") val reward_notify_url: String? = null,
        @SerializedName("remain_sec") val remain_sec: Int? = null,
    ) : Serializable

    data class AdImage(
        @SerializedName("h") val h: Int? = null,
        @SerializedName("url") val url: String? = null,
        @SerializedName("w") val w: Int? = null,
    ) : Serializable

    // Properties are var so that parsingVastData can update vastVideo in place. That method fills
    // imp_trackers using the name "start", and imp2, imp5, imp7 and impf using "firstQuartile",
    // "midpoint", "thirdQuartile" and "complete".
    data class AdVideo(
        @SerializedName("h") var h: Int? = null,
        @SerializedName("w") var w: Int? = null,
        @SerializedName("url") var url: String? = null,
        @SerializedName("duration") var duration: String? = null,
        @SerializedName("imp_trackers") var imp_trackers: List<String?> = emptyList(),
        @SerializedName("imp2_trackers") var imp2_trackers: List<String?> = emptyList(),
        @SerializedName("imp5_trackers") var imp5_trackers: List<String?> = emptyList(),
        @SerializedName("imp7_trackers") var imp7_trackers: List<String?> = emptyList(),
        @SerializedName("impf_trackers") var impf_trackers: List<String?> = emptyList(),
        @Deprecated("项目里没有使用")
        @SerializedName("adBtnJumpType") val adBtnJumpType: Int? = null
    ) : Serializable

    data class SplashInfo(
        @SerializedName("is_brand") val is_brand: Int? = null,
        @SerializedName("uniq_id") val uniq_id: String? = null,
        @SerializedName("start_at") val start_at: Int? = null,
        @SerializedName("end_at") val end_at: Int? = null,
    ) : Serializable

    data class OmSDKInfo(
        @SerializedName("vendor_key") val vendor_key: String? = null,
        @SerializedName("verification_parameters") val verification_parameters: String? = null,
        @SerializedName("verify_url") val verify_url: String? = null,
    ) : Serializable

    companion object {
        /**
         * Builds a FlatAdModel from an AdContent. The constructor fields come first, then the
         * runtime and VAST fields are copied in apply.
         */
        fun formAdContent(data: AdContent?): FlatAdModel {
            // A null source gives a model with every constructor default and every runtime
            // default, not null.
            data ?: return FlatAdModel()
            return try {
                // Arguments are positional, so they must follow the constructor order exactly. A
                // parameter added to the constructor shifts every later argument, and neighbouring
                // String? parameters would still compile after the shift. Nested values are always
                // built non-null: a null data.icon becomes AdImage(0, "", 0), and Reward,
                // SplashInfo, OmSDKInfo and AdVideo get the same treatment. refresh_interval goes
                // through toIntOrNull, so "30" becomes 30 and "30s" becomes null. industry_key is
                // always "" and win_dsp_id is always 0.
                FlatAdModel(
                    data.action,
                    data.adBtn,
                    data.adType,
                    data.advertiserName,
                    data.appBundle,
                    data.appCategory,
                    data.appIcon,
                    data.appSize,
                    data.appVer,
                    data.appName,
                    data.bidPrice,
                    data.campaignId,
                    data.clickTrackers,
                    data.closable,
                    data.creativeId,
                    data.ctaDesc,
                    data.deepLink,
                    data.desc,
                    data.endpageSkipAfter,
                    data.html,
                    data.h5Link,
                    AdImage(data.icon?.h ?: 0, data.icon?.url ?: "", data.icon?.w ?: 0),
                    data.impId,
                    data.impTrackers,
                    "", // industry_key
                    data.intrExitLink,
                    data.isCta,
                    data.isMute,
                    data.link,
                    data.linkType,
                    data.moreIcon?.map { AdImage(it?.h ?: 0, it.url ?: "", it.w) }
                        ?: emptyList(),
                    data.platform,
                    data.priority,
                    data.rating,
                    data.refreshInterval?.toIntOrNull(),
                    data.refreshTime,
                    data.reqId,
                    data.showType,
                    data.showtimes,
                    data.skipAfter,
                    data.title,
                    data.unitid,
                    data.websiteId,
                    0,
                    data.winNurl,
                    data.vast,
                    Reward(
                        data.rewardInfo?.reward_notify_url ?: "", data.rewardInfo?.remain_sec ?: 0
                    ),
                    data.moreAppTagId,
                    SplashInfo(
                        data.splashInfo?.is_brand,
                        data.splashInfo?.uniq_id,
                        data.splashInfo?.start_at,
                        data.splashInfo?.end_at,
                    ),
                    OmSDKInfo(
                        data.omSDKInfo?.vendorKey,
                        data.omSDKInfo?.verificationParameters,
                        data.omSDKInfo?.verifyUrl
                    ),
                    data.image?.map { AdImage(it?.h ?: 0, it.url ?: "", it.w) }
                        ?: emptyList(),
                    AdVideo(
                        data.video?.h ?: 0,
                        data.video?.w ?: 0,
                        data.video?.url ?: "",
                        data.video?.duration ?: "",
                        data.video?.imp_trackers ?: emptyList(),
                        data.video?.imp2_trackers ?: emptyList(),
                        data.video?.imp5_trackers ?: emptyList(),
                        data.video?.imp7_trackers ?: emptyList(),
                        data.video?.impf_trackers ?: emptyList(),
                        data.video?.adBtnJumpType ?: 0,
                    ),
                    data.videoId,
                ).apply {
                    // These assignments run inside the same try, so an exception here also
                    // discards the model built above.
                    this.htmlVastCode = data.htmlVastCode
                    this.videoSkipTime = data.videoSkipTime
                    this.duration = data.duration
                    this.isLandscape = data.isLandscape
                    this.isLoad = data.isLoad
                    this.start = data.start
                    this.proxyUrl = data.proxyUrl

                    this.clickAd = data.clickAd
                    this.AdImpressed = data.AdImpressed
                    this.clickedTime = data.clickedTime
                    this.listenerId = data.listenerId
                    this.format = data.format
                    this.isShowing = data.isShowing

                    this.exitWidth = data.exitWidth
                    this.exitHeight = data.exitHeight

                    this.vastImpressionMonitor = data.vastImpressionMonitor
                    this.vastClickMonitor = data.vastClickMonitor
                    this.vastIconUrl = data.vastIconUrl
                    this.vastImageUrl = data.vastImageUrl
                    this.vastImageWidth = data.vastImageWidth
                    this.vastImageHeight = data.vastImageHeight
                    this.vastJsCode = data.vastJsCode
                    this.vastAdLink = data.vastAdLink
                    this.vastDeepLink = data.vastDeepLink
                    this.vastVideo = data.vastVideo
                    this.vastTitle = data.vastTitle
                    this.vastDesc = data.vastDesc
                    this.vastVideoSkipTime = data.vastVideoSkipTime
                    this.vastIsLandscape = data.vastIsLandscape
                    this.vastIconUrl = data.vastIconUrl
                    this.htmlClickUrl = data.htmlClickUrl
                }
            } catch (e: Exception) {
                // On any exception the partly built model is dropped, and the caller gets
                // FlatAdModel() with all defaults.
                FLog.error(e)
                FlatAdModel()
            }
        }

        /**
         * Copies a FlatAdModel into a new AdContent, replacing most nulls with "", 0, 0f or false.
         * A round trip therefore turns nulls into empty values. For example, title null becomes ""
         * and comes back as "". refresh_interval 30 becomes "30" and comes back as 30, while null
         * becomes "" and comes back as null through toIntOrNull.
         */
        fun toAdContent(data: FlatAdModel): AdContent {
            return try {
                AdContent().also { adContent ->
                    adContent.reqId = data.req_id ?: ""
                    adContent.impId = data.imp_id ?: ""
                    adContent.unitid = data.unitid ?: ""
                    adContent.campaignId = data.campaign_id ?: ""
                    adContent.creativeId = data.creative_id ?: ""
                    adContent.adType = data.ad_type ?: ""
                    adContent.action = data.action ?: ""
                    adContent.title = data.title ?: ""
                    adContent.desc = data.desc ?: ""
                    adContent.appBundle = data.app_bundle ?: ""
                    adContent.deepLink = data.deep_link ?: ""
                    adContent.htmlVastCode = data.htmlVastCode ?: ""
                    adContent.appVer = data.app_ver ?: ""
                    adContent.isMute = data.is_mute ?: 0
                    adContent.refreshTime = data.refresh_time ?: 0
                    adContent.isCta = data.is_cta ?: 0
                    adContent.ctaDesc = data.cta_desc ?: ""
                    adContent.skipAfter = data.skip_after ?: 0
                    adContent.showType = data.show_type ?: ""
                    adContent.link = data.link ?: ""
                    adContent.adBtn = data.ad_btn ?: ""
                    adContent.platform = data.platform ?: ""
                    adContent.refreshInterval = data.refresh_interval?.toString() ?: ""
                    adContent.appName = data.app_name ?: ""
                    adContent.appIcon = data.app_icon ?: ""
                    adContent.appSize = data.app_size ?: ""
                    adContent.closable = data.closable ?: 0
                    adContent.appCategory = data.app_category ?: ""
                    adContent.advertiserName = data.advertiser_name ?: ""
                    adContent.priority = data.priority ?: 0
                    adContent.showtimes = data.showtimes ?: 0
                    adContent.winNurl = data.win_nurl ?: ""
                    adContent.closable = data.closable ?: 0

                    adContent.impTrackers = data.imp_trackers
                    adContent.clickTrackers = data.click_trackers

                    // Each AdImage becomes a new Image, with 0 for missing width or height and ""
                    // for a missing url.
                    adContent.image = data.image?.map {
                        Image().apply {
                            this.w = it.w ?: 0
                            this.h = it.h ?: 0
                            this.url = it.url ?: ""
                        }
                    }
                    // An Image is always created, even when icon is null. In that case it holds 0,
                    // 0 and "".
                    adContent.icon = Image().apply {
                        this.w = data.icon?.w ?: 0
                        this.h = data.icon?.h ?: 0
                        this.url = data.icon?.url ?: ""
                    }
                    adContent.moreIcon = data.more_icon.map {
                        Image().apply {
                            this.w = it.w ?: 0
                            this.h = it.h ?: 0
                            this.url = it.url ?: ""
                        }
                    }
                    // A Video is always created. Width, height, url and duration get defaults, but
                    // the five tracker lists have no fallback, so a null video leaves them null
                    // here.
                    adContent.video = Video().apply {
                        this.w = data.video?.w ?: 0
                        this.h = data.video?.h ?: 0
                        this.url = data.video?.url ?: ""
                        this.duration = data.video?.duration ?: ""
                        this.imp_trackers = data.video?.imp_trackers
                        this.imp2_trackers = data.video?.imp2_trackers
                        this.imp5_trackers = data.video?.imp5_trackers
                        this.imp7_trackers = data.video?.imp7_trackers
                        this.impf_trackers = data.video?.impf_trackers
                        this.adBtnJumpType = data.video?.adBtnJumpType ?: 0
                    }

                    adContent.bidPrice = data.bid_price ?: 0f
                    adContent.html = data.html ?: ""
                    adContent.h5Link = data.h5_link ?: ""
                    adContent.vast = data.vast ?: ""
                    // The name is fully qualified because, inside FlatAdModel, a plain Reward
                    // resolves to the nested FlatAdModel.Reward class. The same applies to
                    // SplashInfo and OmSDKInfo below.
                    adContent.rewardInfo = com.torrono.sdk.core.data.model.old.Reward().apply {
                        this.reward_notify_url = data.reward_info?.reward_notify_url ?: ""
                        this.remain_sec = data.reward_info?.remain_sec ?: 0
                    }

                    adContent.videoSkipTime = data.videoSkipTime ?: ""
                    adContent.duration = data.duration ?: ""
                    adContent.isLandscape = data.isLandscape
                    adContent.isLoad = data.isLoad
                    adContent.start = data.start ?: 0
                    adContent.proxyUrl = data.proxyUrl ?: ""
                    adContent.moreAppTagId = data.more_app_tagid ?: ""
                    adContent.rating = data.rating ?: 0f
                    adContent.clickAd = data.clickAd
                    adContent.AdImpressed = data.AdImpressed
                    adContent.websiteId = data.website_id ?: ""
                    adContent.linkType = data.link_type ?: ""
                    adContent.clickedTime = data.clickedTime ?: 0
                    adContent.listenerId = data.listenerId ?: ""
                    adContent.format = data.format ?: ""
                    adContent.isShowing = data.isShowing
                    adContent.endpageSkipAfter = data.endpage_skip_after ?: 0
                    adContent.splashInfo = com.torrono.sdk.core.data.model.old.SplashInfo().apply {
                        this.is_brand = data.splash_info?.is_brand ?: 0
                        this.uniq_id = data.splash_info?.uniq_id ?: ""
                        this.start_at = data.splash_info?.start_at ?: 0
                        this.end_at = data.splash_info?.end_at ?: 0
                    }
                    adContent.omSDKInfo = com.torrono.sdk.core.data.model.old.OmSDKInfo().apply {
                        this.vendorKey = data.omsdk_info?.vendor_key ?: ""
                        this.verificationParameters = data.omsdk_info?.verification_parameters ?: ""
                        this.verifyUrl = data.omsdk_info?.verify_url ?: ""
                    }

                    adContent.intrExitLink = data.intr_exit_link ?: ""

                    adContent.exitWidth = data.exitWidth ?: ""
                    adContent.exitHeight = data.exitHeight ?: ""

                    // Null VAST lists become empty lists. The getters treat an empty list the same
                    // as null and fall back to the plain tracker fields.
                    adContent.vastImpressionMonitor = data.vastImpressionMonitor ?: emptyList()
                    adContent.vastClickMonitor = data.vastClickMonitor ?: emptyList()
                    adContent.vastImageUrl = data.vastImageUrl ?: ""
                    adContent.vastImageWidth = data.vastImageWidth ?: 0
                    adContent.vastImageHeight = data.vastImageHeight ?: 0
                    adContent.vastJsCode = data.vastJsCode ?: ""
                    adContent.vastAdLink = data.vastAdLink ?: ""
                    adContent.vastDeepLink = data.vastDeepLink ?: ""
                    adContent.vastVideo = data.vastVideo
                    adContent.vastTitle = data.vastTitle ?: ""
                    adContent.vastDesc = data.vastDesc ?: ""
                    adContent.vastVideoSkipTime = data.vastVideoSkipTime ?: ""
                    adContent.vastIsLandscape = data.vastIsLandscape ?: false
                    adContent.vastIconUrl = data.vastIconUrl ?: ""
                    adContent.videoId = data.videoId ?: ""
                }
            } catch (e: Exception) {
                // Any exception gives a fresh AdContent(). Values already written to the failed
                // one are lost.
                FLog.error(e)
                AdContent()
            }
        }
    }

    // Substring test on link_type. "deeplink_302" gives true, "302" gives false, and null gives
    // false.
    fun isDeep302Link():Boolean{
        return link_type?.contains("deeplink_302") ?: false
    }

    // Also true whenever isDeep302Link is true, because "deeplink_302" contains "302". So check
    // isDeep302Link first when the two cases need different handling.
    fun is302Link():Boolean{
        return link_type?.contains("302") ?: false
    }

    // A non-empty vastClickMonitor wins. Null or an empty list falls back to click_trackers. For
    // example, vastClickMonitor = [] with click_trackers = ["u"] returns ["u"].
    val clickTrackers: List<String?>
        get() {
            return if (vastClickMonitor.isNullOrEmpty()) this.click_trackers else vastClickMonitor!!
        }


    // Same rule as clickTrackers, applied to vastImpressionMonitor and imp_trackers.
    val impTrackers: List<String?>
        get() {
            return if (vastImpressionMonitor.isNullOrEmpty()) this.imp_trackers else vastImpressionMonitor!!
        }


    // A non-empty vastDeepLink is returned as is, and an error is logged whenever it differs from
    // deep_link, including when deep_link is null. Otherwise the result is deep_link, or "" when
    // deep_link is null.
    val adDeepLink: String
        get() {
            return if (vastDeepLink.isNullOrEmpty()) deep_link ?: "" else vastDeepLink!!.also {
                if (it != this.deep_link) {
                    FLog.error("vastDeepLink 与 deep_link 不相等,vastDeepLink:${vastDeepLink},deep_link:${deep_link}")
                }
            }
        }

    // Priority order is htmlClickUrl, then vastAdLink, then link, then "". A non-empty vastAdLink
    // that differs from link is logged but still returned. For example, htmlClickUrl "" and
    // vastAdLink "a" with link "b" returns "a" and logs the mismatch.
    val adLink: String
        get() {
            return if (htmlClickUrl.isNotEmpty()) {
                htmlClickUrl
            }else if (vastAdLink.isNullOrEmpty()) link ?: "" else vastAdLink!!.also {
                if (it != this.link) {
                    FLog.error("vastLink 与 link 不相等,vastLink:${vastAdLink},link:${this.link}")
                }
            }
        }

    // Only null falls through to title. An empty vastTitle is still returned, and parsingVastData
    // sets vastTitle to "" when the parsed value is missing.
    val adTitle: String
        get() {
            return vastTitle ?: title ?: ""
        }

    // Fills the vast* fields and vastVideo from the text in vast. Run it before reading the link,
    // tracker and title getters if they should reflect VAST data.
    fun parsingVastData() {
        try {
            // With no VAST text the method returns at once and every vast* field keeps its current
            // value.
            vast ?: return
            // Every assignment below reads from this one parsed object.
            val vastModel = f.a_5.a(vast)
            vastImpressionMonitor = vastModel.i()
            vastAdLink = vastModel.d()
            // When the two calls return equal values, vastDeepLink becomes "", and adDeepLink then
            // falls back to deep_link.
            vastDeepLink = if (vastModel.b() == vastModel.d()) {
                ""
            } else {
                vastModel.b()
            }
            vastClickMonitor = vastModel.a()
            // 取第一个带图标地址的创意
            var videoIconSrc = ""
            // return@forEach skips an entry whose chain yields null, and return@exit stops the
            // loop after the first non-null value. So videoIconSrc ends up as the first match, or
            // "" if there is none.
            run exit@{
                vastModel.c().forEach {
                    videoIconSrc = it.d?.e?.firstOrNull()?.f?.c ?: return@forEach
                    return@exit
                }
            }
            vastIconUrl = videoIconSrc
            vastImageUrl = vastModel.g()
            vastImageWidth = vastModel.h()
            vastImageHeight = vastModel.f()
            vastJsCode = vastModel.e()
            vastTitle = vastModel.d?.c ?: ""
            vastDesc = vastModel.d?.f ?: ""
            vastVideoSkipTime = vastModel.m()
            // A strict comparison, so equal values give false.
            vastIsLandscape = vastModel.l() > vastModel.j()

            // get(0) throws on an empty list, and the catch below handles that. The four vastVideo
            // values read index 0 of the same lists.
            vastVideo.w = vastModel.d?.d?.b?.get(0)?.d?.d?.get(0)?.e ?: 0
            vastVideo.h = vastModel.d?.d?.b?.get(0)?.d?.d?.get(0)?.f ?: 0
            vastVideo.url = vastModel.d?.d?.b?.get(0)?.d?.d?.get(0)?.c ?: ""
            vastVideo.duration = vastModel.d?.d?.b?.get(0)?.d?.b ?: ""
            // The event-name strings must match the names used inside the VAST text for these
            // lists to be filled.
            vastVideo.imp_trackers = vastModel.a("start")
            vastVideo.imp2_trackers = vastModel.a("firstQuartile")
            vastVideo.imp5_trackers = vastModel.a("midpoint")
            vastVideo.imp7_trackers = vastModel.a("thirdQuartile")
            vastVideo.impf_trackers = vastModel.a("complete")
        } catch (e: Exception) {
            // A failure is only logged. Fields assigned before the failing step keep their new
            // values, and later fields keep their old ones.
            FLog.error(e)
        }

    }
}
