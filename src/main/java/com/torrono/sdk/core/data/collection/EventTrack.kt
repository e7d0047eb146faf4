/*
 * Builds analytics records for ad and SDK events and hands them to the event track repository.
 * Each public track method builds a string map of fields and passes it to doAdTrack with a
 * priority and, rarely, a sampling level. doAdTrack puts the action name and a "tm" timestamp
 * first, then track asks isSaveTrack whether this device's AB slot falls inside the configured
 * rate. If it does, the map goes to repository.track inside AdUtils.launch; if not, it is only
 * logged. The constants are the field keys and values these maps use, and buildAdParams and getMsg
 * help callers fill them.
 */
package com.torrono.sdk.core.data.collection

import sdk.core.internal.util.AdUtils
import sdk.core.internal.module.common.tools.DeviceIdProvider
import sdk.core.internal.module.common.tools.DateFormats
import sdk.core.internal.module.ad.offline.ids.OfflineZoneIds

import com.torrono.sdk.core.base.koin.CoreModule
import com.torrono.sdk.core.base.koin.RunTimeVariate
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.data.koin.DataModule

/**
 * 埋点，新的统计
 */
object EventTrack {
    const val DATA_NULL = "data is null"
    const val LIST_NULL = "list is null"
    const val LIST_SIZE_EMPTY = "list size is 0"
    const val OPEN_ACTIVITY_ERROR = "start_activity_error"
    const val START_APP = "start_app"
    const val CLICK_TRACKER_ERROR = "click_tracker_error"
    const val WEB_NO_SUC_OR_FAIL = "web_no_suc_or_fail"
    const val FOREGROUND = "foreground"
    const val ERROR_USER_AGENT = "error_user_agent"
    const val EVENT_TRACK_PULL_FAIL = "event_track_pull_fail"
    const val CONNECT_ENABLE = "connect_enable"
    const val NETWORK_ENABLE = "network_enable"
    const val WEBVIEW_FAIL = "webview_fail"
    const val AD_GAME_RECOMMEND = "ad_game_recommend"
    const val CLICK_TRACKING = "asyn_click_tracking"
    const val IMP_TRACKING = "asyn_imp_tracking"
    /**
     * ACTION and the literal "tm" key are written by doAdTrack at the head of every record, before
     * the caller's fields.
     */
    const val ACTION = "action"
    const val AD_TYPE = "ad_type"

    const val TIME = "time"
    const val EVENT = "event"
    const val STATUS = "status"
    const val INIT = "init"
    const val RES = "res"
    const val DEEPLINK = "deeplink"
    const val WEBVIEW = "webview"
    const val MARKET = "market"
    const val BROWSER = "browser"
    const val INTENT = "intent"
    const val RESULT = "result"
    const val SCENE = "scene"
    const val RETRY_NEW_HOST = "retry_new_host"
    const val URL = "url"
    const val COU = "cou"
    const val GAID = "gaid"
    const val AD_Unit_Id = "ad_unit_id"
    const val AD_REQ_ID = "ad_req_id"
    const val CREATIVE_ID = "creative_id"
    const val CHANNEL = "channel"
    const val CAMPAIGN_ID = "campaign_id"
    const val NEW_HOST = "newHost"
    const val ORIGINAL_URL = "original_url"
    const val ENABLE = "enable"
    const val DSP_ID = "dspid"
    const val IMAGE = "image"
    const val WEBSITE_ID = "website_id"
    const val VAST_WRAPPER = "vast_wrapper"
    const val VAST_INLINE = "vast_inline"
    const val VIDEO = "video"
    const val HTML = "html"
    const val START = "start"
    const val APP_ID = "appid"
    const val MSG = "msg"
    const val OPEN = "open"
    const val CLOSE = "close"
    const val CONFIRM_CLOSE = "confirm_close"
    const val REDIRECT = "redirect"
    const val SUC = "suc"
    const val PASS = "pass"
    const val INTERNAL = "internal"
    const val EXIST = "exist"
    const val CACHE_TYPE = "cacheType"
    const val SIZE = "size"
    const val GP = "gp"
    const val TARGET = "target"
    const val GIF = "gif"
    const val JPG = "jpg"
    const val PNG = "png"
    const val WEBP = "webp"
    const val CODE = "code"
    const val URL_302 = "302_url"
    const val INTR_SCENE = "intr_scene"
    /**
     * MUTE is "0" and NO_MUTE is "1"; trackClickMute defaults IS_MUTE to MUTE, so a call without
     * isMute records "0".
     */
    const val MUTE = "0"
    const val NO_MUTE = "1"
    const val DOWNLOAD = "download"
    const val FINISH = "finish"
    const val IS_END = "isEnd"
    const val VER = "ver"
    const val VERC = "verc"
    const val TC = "tc"
    const val NORMAL = "normal"
    const val INTERACTIVE = "interactive"
    const val OS_VER = "os_ver"
    const val PUBLISHER_ID = "publisher_id"
    const val VIEW_ID = "view_id"
    const val TAG_ID = "tagid"
    const val NETWORK = "network_ads"
    const val NETWORK_ADS_DEFAULT = "default"
    const val NETWORK_ADS_OFFLINE = "offline"
    const val NETWORK_ADS_ONLINE = "online"
    const val IS_MUTE = "is_mute"
    const val COMPLETE = "complete"
    const val SYS = "sys"
    const val CACHE_TYPE_AD_OFFLINE = "ad_off"
    const val FAIL = "fail"
    const val IMAGE_FORMAT = "image_format"
    /**
     * SUCCESS and SUC hold the same value "suc", so a status from either constant cannot be told
     * apart in stored data.
     */
    const val SUCCESS = "suc"
    const val IS_INSTALL = "isInstall"
    const val CALL = "call"
    const val APK = "apk"
    const val AD_CLICK = "ad_click"
    const val AD_CLICK_RESULT = "ad_click_result"
    const val AD_CLOSE = "ad_close"
    const val AD_CONFIRM_CLOSE = "ad_confirm_close"
    const val AD_DOWNLOAD = "ad_download"
    const val AD_DOWNLOAD_APK = "ad_download_apk"
    const val AD_DRAW = "ad_draw"
    const val AD_HTML_CLOSE = "ad_html_close"
    const val AD_HTML_REDIRECT = "ad_html_redirect"
    const val AD_DRAW_ENTRY = "ad_interactive_visible"
    const val INSTALL_APK = "ad_install_apk"
    const val AD_PULL = "ad_pull"
    const val AD_RES_PULL = "ad_res_pull"
    const val AD_IMP = "ad_imp"
    const val AD_RES_PULL_IMAGE = "ad_res_pull_image"
    const val AD_RES_PULL_VIDEO = "ad_res_pull_video"
    const val AD_RES_PULL_HTML = "ad_res_pull_html"
    const val AD_VIDEO = "ad_video"
    const val ERROR = "error"
    const val WITHOUT_LISTENER = "without_listener"
    /**
     * PLACEMENT_TYPE holds the same key string as AD_TYPE. buildAdParams writes under
     * PLACEMENT_TYPE and trackWithoutListener writes under AD_TYPE, so both land in the one
     * "ad_type" field.
     */
    const val PLACEMENT_TYPE = "ad_type"

    const val OUT_SIDE = "outside"

    const val VIDEO_ID = "app_video_id"

    const val VIDEO_20 = "20"
    const val VIDEO_50 = "50"
    const val VIDEO_70 = "70"

    const val GP_INFO = "gp_info"

    const val CLICK = "click"
    const val VIDEO_PLAY = "ad_video_play"
    const val IMP = "imp"

    const val CONF_ANALYSIS = "conf_analysis"

    const val AD_CACHE = "ad_cache"
    const val TOUCH = "ad_touch"
    const val TOUCH_NO = "ad_touch_no"
    const val CACHE_SIZE = "cache_size"
    const val CONF_PULL = "conf_pull"
    const val IMP_MID = "ad_imp_mid"
    const val AD_OUT_MONITOR = "ad_out_monitor"
    const val AD_DRAW_VIDEO = "ad_draw_video"
    const val AD_DRAW_HTML = "ad_draw_html"
    const val AD_DRAW_IMAGE = "ad_draw_image"
    const val AD_CLICK_COR_LAB = "ad_click_cor_lab"
    const val AD_CLICK_MUTE = "ad_click_mute"

    /**
     * Decides whether a record at a given sampling level is kept. A null level, level 5 or any
     * level not in the when list keeps it. Levels 15, 25, 35, 45, 55 and 99 each pick a threshold
     * from DataModule.config. The record is kept only when the device slot is not negative and is
     * no greater than that threshold. Example: level 35 with simple_rate_dev_high = 30 drops slot
     * 42, because 30 < 42, and keeps slot 10.
     */
    private fun isSaveTrack(saveSimpleRate: Int? = 5): Boolean {
        val reqDevice: Int = RunTimeVariate.getAbSlotDev()
        if (saveSimpleRate == null || saveSimpleRate == 5) {
            return true
        }
        val judgeDevice: Int = when (saveSimpleRate) {
            15 -> DataModule.config.simple_rate_most
            25 -> DataModule.config.simple_rate_sec_most
            35 -> DataModule.config.simple_rate_dev_high
            45 -> DataModule.config.simple_rate_dev_nor
            55 -> DataModule.config.simple_rate_dev_low
            99 -> DataModule.config.simple_rate_unknown
            else -> {
                // Unlisted levels such as 10 or 0 skip sampling entirely and keep the record.
                return true
            }
        }
        // A negative slot drops the record for any mapped level, whatever the threshold is.
        if (reqDevice < 0 || judgeDevice < reqDevice) {
            return false
        }
        return true
    }

    /**
     * priority goes to repository.track unchanged; this object does not use it. Sampling is
     * checked before anything is launched, so a dropped record never reaches the repository. It
     * leaves only two log lines, with the level, the slot and the full map.
     */
    private fun track(map: Map<String, String?>, priority: Int? = 99, saveSimpleRate: Int? = 5) {
        val repository = DataModule.eventTrackRepository

        if (isSaveTrack(saveSimpleRate)) {
            // The repository call runs in the block given to AdUtils.launch, with this object as
            // its first argument. Storage work is not done inline in track.
            AdUtils.launch(this@EventTrack) {
                repository.track(map, priority)
            }
        } else {
            FLog.eventTrack("入库采样:入库失败,不在采样范围,采样等级:$saveSimpleRate,当前adSlot:${RunTimeVariate.getAbSlotDev()}")
            FLog.eventTrack("丢弃数据:$map")
        }
    }

    /**
     * Builds the shared ad fields that callers merge into records as params. NETWORK is derived
     * from adUnitId: a match with one of three OfflineZoneIds offline ids gives "offline", a match
     * with one of four default ids gives "default", and anything else stays "online". Example:
     * adUnitId equal to OfflineZoneIds.defaultB yields NETWORK = "default". The app id is read
     * from CoreModule.sdkConfigure on each call. Null arguments stay as null values in the
     * returned read-only map.
     */
    fun buildAdParams(
        adType: String?,
        viewId: String?,
        dspId: String?,
        adUnitId: String?,
        creativeId: String?,
        campaignId: String?,
        reqId: String?,
        videoId: String?,
        websiteId: String?
    ): Map<String, String?> {

        var networkType = NETWORK_ADS_ONLINE
        // A null or empty id is settled as online before the id comparisons run, so a missing unit
        // id is never matched against the offline or default ids.
        if (adUnitId.isNullOrEmpty()) {
            networkType = NETWORK_ADS_ONLINE
        } else if (adUnitId == OfflineZoneIds.offlineA || adUnitId == OfflineZoneIds.offlineB || adUnitId == OfflineZoneIds.offlineC) {
            networkType = NETWORK_ADS_OFFLINE
        } else if (adUnitId == OfflineZoneIds.defaultA || adUnitId == OfflineZoneIds.defaultB
            || adUnitId == OfflineZoneIds.defaultC || adUnitId == OfflineZoneIds.defaultD
        ) {
            networkType = NETWORK_ADS_DEFAULT
        }
        return mapOf(
            VIEW_ID to viewId, APP_ID to CoreModule.sdkConfigure.appId(), PLACEMENT_TYPE to adType,
            TAG_ID to adUnitId, CREATIVE_ID to creativeId,
            CAMPAIGN_ID to campaignId, AD_REQ_ID to reqId,
            DSP_ID to dspId, WEBSITE_ID to websiteId, VIDEO_ID to videoId,
            NETWORK to networkType
        )
    }

    /**
     * Shortens a message to a single line for storage. Null becomes "". Text with no "\n" is
     * returned as is, and otherwise only the part before the first newline is kept. Example:
     * "timeout\n at Foo.run" gives "timeout", and a message that starts with "\n" gives "".
     */
    fun getMsg(msg: String?): String {
        return if (msg == null) {
            ""
        } else {
            var result: String = msg
            try {
                // only the first line is kept
                if (result.contains("\n")) {
                    result = result.split("\n")[0]
                }
            } catch (e: Exception) {
                // If the split throws, the error is logged and the whole message, still held in
                // result, is returned.
                FLog.error(e)
            }
            result
        }
    }

    /**
     * 35 here is the priority, not a sampling level, so saveSimpleRate stays at its default 5 and
     * the record is never sampled out. Params are added after MSG, so a MSG key in params replaces
     * the shortened message.
     */
    fun trackActivityError(msg: String?, params: Map<String, String>?) {
        doAdTrack(OPEN_ACTIVITY_ERROR, mutableMapOf(
            MSG to getMsg(
                msg
            )
        ).apply { params?.let { putAll(it) } }, 35)
    }


    /**
     * Unlike most methods, msg is stored raw rather than through getMsg, so multi-line text is
     * kept whole and null stays a null value.
     */
    fun trackAdCache(status: String, msg: String?, params: Map<String, String>?) {
        doAdTrack(AD_CACHE, mutableMapOf(STATUS to status, MSG to msg).apply {
            params?.let { putAll(it) }
        }, 5)
    }

    /**
     * target is stored under the RESULT key, not TARGET, and scene defaults to OUT_SIDE
     * ("outside"). Params are merged last and can overwrite any of these four fields.
     */
    fun trackAdClickResult(
        status: String,
        target: String,
        msg: String? = null,
        scene: String = OUT_SIDE,
        params: Map<String, String>?
    ) {
        doAdTrack(AD_CLICK_RESULT, mutableMapOf(
            STATUS to status,
            RESULT to target,
            MSG to getMsg(
                msg
            ),
            SCENE to scene
        ).apply { params?.let { putAll(it) } }, 5)
    }

    /**
     * Null params give a record holding only the action and "tm".
     */
    fun trackAdClickCorLab(params: Map<String,  String>?) {
        doAdTrack(AD_CLICK_COR_LAB, params ?: emptyMap(), 5)
    }

    /**
     * No priority is passed, so the repository receives the default 99. trackClose sends the same
     * AD_CLOSE action with priority 5.
     */
    fun trackAdClose(params: Map<String, String>?) {
        doAdTrack(AD_CLOSE, params ?: emptyMap())
    }

    fun trackConfirmClose(params: Map<String, String>) {
        doAdTrack(AD_CONFIRM_CLOSE, params, 5)
    }

    /**
     * A null status is kept as a null value in the map, not turned into "".
     */
    fun trackAdDownload(status: String?, params: Map<String, String>?) {
        doAdTrack(AD_DOWNLOAD, mutableMapOf(STATUS to status).apply {
            params?.let { putAll(it) }
        }, 15)
    }

    /**
     * Same shape and priority (15) as trackAdDownload, but under AD_DOWNLOAD_APK.
     */
    fun trackAdDownloadApk(status: String?, params: Map<String, String>?) {
        doAdTrack(AD_DOWNLOAD_APK, mutableMapOf(STATUS to status).apply {
            params?.let { putAll(it) }
        }, 15)
    }

    /**
     * tc becomes its decimal string, so the default 0 is stored as "0". Params are required here,
     * so there is no null check before putAll.
     */
    fun trackAdDraw(
        status: String = START,
        res: String = IMAGE,
        tc: Long = 0,
        msg: String? = "",
        params: Map<String, String>
    ) {
        doAdTrack(AD_DRAW, mutableMapOf(
            STATUS to status,
            RES to res,
            TC to tc.toString(),
            MSG to getMsg(
                msg
            )
        ).apply { putAll(params) }, 5)
    }

    fun trackAdDrawHtml(
        status: String = START,
        res: String = IMAGE,
        tc: Long = 0,
        msg: String? = "",
        url: String? = "",
        params: Map<String, String>
    ) {
        var newUrl = if (url != null && url.startsWith("http")) url else ""

        doAdTrack(AD_DRAW_HTML, mutableMapOf(
            STATUS to status, RES to res, TC to tc.toString(),
            URL to newUrl,
            MSG to getMsg(
                msg
            )
        ).apply { putAll(params) }, 15)
    }

    fun trackAdDrawImage(
        status: String = START,
        res: String = IMAGE,
        tc: Long = 0,
        msg: String? = "",
        url: String? = "",
        imageFormat: String? = "",
        params: Map<String, String>?
    ) {
        // Same "http" prefix filter as trackAdDrawHtml. A null imageFormat is stored as "".
        var newUrl = if (url != null && url.startsWith("http")) url else ""

        doAdTrack(AD_DRAW_IMAGE, mutableMapOf(
            STATUS to status,
            RES to res,
            TC to tc.toString(),
            URL to newUrl,
            IMAGE_FORMAT to (imageFormat ?: ""),
            MSG to getMsg(
                msg
            )
        ).apply { params?.let { putAll(it) } }, 15)
    }

    fun trackAdDrawVideo(
        status: String = START,
        res: String = IMAGE,
        tc: Long = 0,
        msg: String? = "",
        url: String? = "",
        adVideo: String? = "",
        params: Map<String, String>?
    ) {
        // Unlike the image and html variants, url is not filtered by prefix; only null is replaced
        // by "".
        doAdTrack(AD_DRAW_VIDEO, mutableMapOf(
            STATUS to status,
            RES to res,
            TC to tc.toString(),
            URL to (url ?: ""),
            AD_VIDEO to (adVideo ?: ""),
            MSG to getMsg(
                msg
            )
        ).apply { params?.let { putAll(it) } }, 15)
    }

    fun trackInstallApk(params: Map<String, String>?) {
        // Params are copied into a fresh map, so a null params still yields a record with just the
        // action and "tm".
        val data = mutableMapOf<String, String>()
        params?.let { data.putAll(it) }
        return doAdTrack(INSTALL_APK, data, 15)
    }

    fun trackAdPull(status: String = START, tc: Long = 0, msg: String? = "", params: Map<String, String>?) {
        // Priority 5 with default sampling; tc and msg are normalised like in trackAdDraw.
        doAdTrack(AD_PULL, mutableMapOf(
            STATUS to status, TC to tc.toString(), MSG to getMsg(
                msg
            )
        ).apply { params?.let { putAll(it) } }, 5)
    }

    /**
     * 静态资源请求
     * @param tc 耗时
     */
    fun trackAdResPull(status: String = START, res: String = IMAGE, tc: Long = 0, msg: String? = "", params: Map<String, String>?) {
        // The static resource pull record; res defaults to IMAGE even when a caller pulls another
        // kind without naming it.
        doAdTrack(AD_RES_PULL, mutableMapOf(
            STATUS to status,
            RES to res,
            TC to tc.toString(),
            MSG to getMsg(
                msg
            )
        ).apply { params?.let { putAll(it) } }, 5)
    }

    fun trackAdResPullHtml(
        status: String = START,
        res: String = IMAGE,
        tc: Long = 0,
        msg: String? = "",
        url: String? = "",
        params: Map<String, String>
    ) {
        // The same "http" prefix filter as trackAdDrawHtml drops non-http URLs to "".
        var newUrl = if (url != null && url.startsWith("http")) url else ""
        doAdTrack(AD_RES_PULL_HTML, mutableMapOf(
            STATUS to status,
            RES to res,
            TC to tc.toString(),
            URL to newUrl,
            MSG to getMsg(
                msg
            )
        ).apply { putAll(params) }, 15)
    }

    fun trackAdResPullImage(
        status: String = START,
        res: String = IMAGE,
        tc: Long = 0,
        msg: String? = "",
        url: String? = "",
        imageFormat: String?,
        params: Map<String, String>?
    ) {
        // url is stored as given, with no prefix filter, unlike trackAdResPullHtml; null becomes
        // "".
        doAdTrack(AD_RES_PULL_IMAGE, mutableMapOf(
            STATUS to status,
            RES to res,
            TC to tc.toString(),
            URL to (url ?: ""),
            IMAGE_FORMAT to (imageFormat ?: ""),
            MSG to getMsg(
                msg
            )
        ).apply { params?.let { putAll(it) } }, 15)
    }

    fun trackAdResPullVideo(
        status: String = START,
        res: String = IMAGE,
        tc: Long = 0,
        msg: String? = "",
        url: String? = "",
        adVideo: String? = "",
        params: Map<String, String>?
    ) {
        // Mirrors trackAdDrawVideo's fields but under AD_RES_PULL_VIDEO; url and adVideo nulls
        // become "".
        doAdTrack(AD_RES_PULL_VIDEO, mutableMapOf(
            STATUS to status,
            RES to res,
            TC to tc.toString(),
            URL to (url ?: ""),
            AD_VIDEO to (adVideo ?: ""),
            MSG to getMsg(
                msg
            )
        ).apply { params?.let { putAll(it) } }, 15)
    }

    fun trackVideoPlay(status: String = START, params: Map<String, String>?) {
        // status defaults to START, so a bare call records the play start.
        doAdTrack(VIDEO_PLAY, mutableMapOf(STATUS to status).apply {
            params?.let { putAll(it) }
        }, 5)
    }

    /**
     * One of only two methods that pass a sampling level. Priority is 25 and level 35, so the
     * record is stored only when the device slot is between 0 and simple_rate_dev_high. Example:
     * threshold 20 and slot 21 drops the size report.
     */
    fun trackCacheSize(cacheType: String, size: String) {
        doAdTrack(CACHE_SIZE, mutableMapOf(CACHE_TYPE to cacheType, SIZE to size), 25, 35)
    }

    fun trackClick(res: String, event: String, params: Map<String, String>?) {
        // event is stored under the TARGET key, not EVENT.
        doAdTrack(AD_CLICK, mutableMapOf(RES to res, TARGET to event).apply {
            params?.let { putAll(it) }
        }, 5)
    }

    fun trackClickMute(isMute: String = MUTE, params: Map<String, String>?) {
        doAdTrack(AD_CLICK_MUTE, mutableMapOf(IS_MUTE to isMute).apply { params?.let { putAll(it) } }, 5)
    }

    fun trackClickTrackersError(msg: String?, params: Map<String, String>?) {
        // Named arguments map to doAdTrack's action, params and priority, leaving the sampling
        // level at 5.
        doAdTrack(
            action = CLICK_TRACKER_ERROR,
            params = mutableMapOf(MSG to getMsg(msg))
                .apply { params?.let { putAll(it) } },
            priority = 5
        )
    }

    fun trackClickTracking(
        status: String,
        url: String? = "",
        code: String? = "",
        msg: String? = "",
        params: Map<String, String>?
    ) {
        // code and url nulls become "", and msg is cut to its first line. Params can overwrite any
        // of them.
        doAdTrack(
            CLICK_TRACKING, mutableMapOf(
                STATUS to status, URL to (url ?: ""), MSG to getMsg(
                    msg
                ), CODE to (code ?: "")
            ).apply { params?.let { putAll(it) } }, 5
        )
    }

    fun trackClose(params: Map<String, String>) {
        // Sends AD_CLOSE with priority 5, unlike trackAdClose, which falls back to 99.
        doAdTrack(AD_CLOSE, params, 5)
    }

    fun trackConfAnalysis(status: String = START) {
        // Config records use priority 25 with default sampling.
        doAdTrack(CONF_ANALYSIS, mutableMapOf(STATUS to status), 25)
    }

    fun trackConfPull(status: String = START, msg: String? = "") {
        // msg is stored raw here, without getMsg, so a null msg is a null value.
        doAdTrack(CONF_PULL, mutableMapOf(STATUS to status, MSG to msg), 25)
    }

    fun trackEntry(params: Map<String, String>?) {
        // Records the AD_DRAW_ENTRY action, whose stored value is "ad_interactive_visible".
        doAdTrack(AD_DRAW_ENTRY, params ?: emptyMap(), 5)
    }

    fun trackError(msg: String?) {
        // 35 is the priority; sampling stays at 5, so errors are always passed to the repository.
        doAdTrack(
            ERROR,
            mutableMapOf(MSG to getMsg(msg)),
            35
        )
    }

    fun trackEventTrackPullFail(errorMessage: String) {
        doAdTrack(
            action = EVENT_TRACK_PULL_FAIL,
            params = mutableMapOf<String, String>().apply {
                // errorMessage is non-null, so getMsg here only trims it to its first line.
                put(MSG, getMsg(errorMessage))
            },
            priority = 25
        )
    }

    fun trackForeground(enable: Boolean) {
        // The Boolean is stored as "1" or "0" under ENABLE, the same encoding as the connect and
        // network flags.
        doAdTrack(FOREGROUND, mutableMapOf(ENABLE to (if (enable) "1" else "0")), 25)
    }


    fun trackGPInfo(gpClassName: String, versionName: String) {
        // Priority 25 and an explicit sampling level 5, which isSaveTrack always keeps. The keys
        // "className" and "versionName" are literals, not constants of this object.
        doAdTrack(GP_INFO, mutableMapOf("className" to gpClassName, "versionName" to versionName), 25, 5)
    }

    fun trackGameRecommend(event: String = "", params: Map<String, String>?, intrScene: String = "intr_exit_mg") {
        // intrScene defaults to "intr_exit_mg" and event to "". Params merged afterwards can
        // replace both.
        doAdTrack(
            AD_GAME_RECOMMEND, mutableMapOf(
                EVENT to event, INTR_SCENE to intrScene
            ).apply { params?.let { putAll(it) } }, 5
        )
    }

    fun trackHtmlClose(params: Map<String, String>?) {
        doAdTrack(AD_HTML_CLOSE, params ?: emptyMap(), 15)
    }

    fun trackImp(res: String, params: Map<String, String>?) {
        // res comes first and caller params follow, so a RES entry in params overrides the
        // argument.
        doAdTrack(AD_IMP, mutableMapOf(RES to res).apply { params?.let { putAll(it) } }, 5)
    }

    //  mid type 区分
    fun trackImpMid(res: String, params: Map<String, String>?) {
        // Same fields and priority as trackImp, but under the IMP_MID action.
        doAdTrack(IMP_MID, mutableMapOf(RES to res).apply { params?.let { putAll(it) } }, 5)
    }

    fun trackImpTracking(
        status: String,
        url: String? = "",
        code: String? = "",
        msg: String? = "",
        params: Map<String, String>?
    ) {
        // Same layout as trackClickTracking, under the IMP_TRACKING action.
        doAdTrack(
            IMP_TRACKING, mutableMapOf(
                STATUS to status, URL to (url ?: ""), MSG to getMsg(
                    msg
                ), CODE to (code ?: "")
            ).apply { params?.let { putAll(it) } }, 5
        )
    }

    fun trackInit(status: String = START, msg: String? = "") {
        // Init status with a one-line message at priority 5.
        doAdTrack(INIT, mutableMapOf(STATUS to status, MSG to getMsg(msg)), 5)
    }

    fun trackIsEnableConnectToOurServer(enable: Boolean) {
        // Stored as "1" or "0", priority 25, no sampling.
        doAdTrack(CONNECT_ENABLE, mutableMapOf(ENABLE to (if (enable) "1" else "0")), 25)
    }

    fun trackNetworkEnable(enable: Boolean) {
        // Same encoding and priority as trackIsEnableConnectToOurServer, under NETWORK_ENABLE.
        doAdTrack(NETWORK_ENABLE, mutableMapOf(ENABLE to (if (enable) "1" else "0")), 25)
    }

    fun trackOutMonitor(status: String = WEBVIEW, channel: String?, url: String?) {
        // status is stored under TARGET. TIME is the wall clock in milliseconds taken here,
        // separate from the "tm" value that doAdTrack adds. COU and GAID are read from
        // DeviceIdProvider with the app context on each call.
        var params = mutableMapOf(
            TARGET to status, CHANNEL to (channel ?: ""),
            URL to (url ?: ""), TIME to System.currentTimeMillis().toString(),
            COU to DeviceIdProvider.getCou(CoreModule.appContext),
            GAID to DeviceIdProvider.getGaid(CoreModule.appContext)
        )
        doAdTrack(AD_OUT_MONITOR, params, 5)
    }

    fun trackRetry(newHost: String?, oriUrl: String?) {
        // No priority is given, so 99 is used. Null host or URL becomes "".
        doAdTrack(RETRY_NEW_HOST, mutableMapOf(NEW_HOST to (newHost ?: ""), ORIGINAL_URL to (oriUrl ?: "")))
    }

    fun trackTouch(res: String, params: Map<String, String>?) {
        doAdTrack(TOUCH, mutableMapOf(RES to res).apply { params?.let { putAll(it) } }, 5)
    }

    fun trackTouchNo(res: String, params: Map<String, String>?) {
        doAdTrack(TOUCH_NO, mutableMapOf(RES to res).apply { params?.let { putAll(it) } }, 5)
    }

    fun trackUAError(msg: String?) {
        // User agent errors are trimmed to their first line and sent with priority 25.
        doAdTrack(ERROR_USER_AGENT, mutableMapOf(MSG to getMsg(msg)), 25)
    }

    fun trackWebViewFail(msg: String? = "") {
        // A null or default msg ends up as "" through getMsg.
        doAdTrack(WEBVIEW_FAIL, mutableMapOf(MSG to getMsg(msg)), 25)
    }

    fun trackWebNotSucOrFail(url: String?, params: Map<String, String>?) {
        // url is stored raw and may be null. No priority is given, so 99 applies.
        doAdTrack(WEB_NO_SUC_OR_FAIL, mutableMapOf(URL to url).apply { params?.let { putAll(it) } })
    }

    fun trackWithoutListener(call: String, adType: String) {
        // adType goes under AD_TYPE, which is the same "ad_type" key that buildAdParams fills.
        doAdTrack(WITHOUT_LISTENER, mutableMapOf(CALL to call, AD_TYPE to adType), 25)
    }

    /**
     * Every track method ends here. A new map is built, so the caller's map is not changed. ACTION
     * and "tm" go in first and params are put after them, so a params entry keyed "action" or "tm"
     * would replace them. The result then goes to track with the priority, which defaults to 99,
     * and the sampling level, which defaults to 5.
     */
    private fun doAdTrack(action: String, params: Map<String, String?>, priority: Int? = 99, saveSimpleRate: Int? = 5) {
        val track = mutableMapOf<String, String?>(ACTION to action, "tm" to DateFormats.timestamp())
        track.putAll(params)
        track(track, priority, saveSimpleRate)
    }
}
