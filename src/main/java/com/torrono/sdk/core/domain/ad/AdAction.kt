/*
 * Opens ad destinations and reports ad tracking URLs. The open methods each pass straight to
 * AppsLauncher. The report methods request each tracker URL through the injected FlatNetClient and
 * log start, suc or fail events through EventTrack. Two pieces of per-instance state control
 * repeats. The LRU cache stops the same click URL from being reported more than once in any 5
 * second window. The request-id set lets impressions for a given reqId be reported only once. The
 * run methods wrap the suspend reporters in AdUtils.launch so they can be called from non-suspend
 * code.
 */
package com.torrono.sdk.core.domain.ad

import adsdk.internal.impl.util.AdUtils
import adsdk.internal.impl.core.data.net.FlatNetClient
import adsdk.internal.impl.core.domain.ad.listener.AdClickListener
import android.content.Context
import androidx.collection.LruCache
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.domain.ad.common.InternalWebActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response
import java.net.URI
import java.net.URISyntaxException

/**
 * AD Action
 * Ad 操作
 */
internal class AdAction {
    /**
     * The client is used only by reportClick and reportImp to request tracker URLs.
     */
    constructor(flatNet: FlatNetClient) {
        this.flatNet = flatNet
    }

    // service
    private val flatNet: FlatNetClient

    /**
     * reportTrackers
     */
    private val reportTrackersCache = LruCache<String, Long>(50)

    /**
     * reportReqIdImpSet
     */
    private val reportReqIdImpSet = HashSet<String>()

    /**
     * code is success
     */
    private val codes =
        listOf(200, 201, 202, 203, 204, 205, 206, 301, 302, 303, 304, 305, 307, 308).toMutableList<Int?>()

    /**
     * 获取域名
     * @param url String
     * @return String
     */
    private fun getDomain(url: String): String {
        var ret = url
        try {
            val uri = URI(url)
            if (uri.scheme != null && uri.host != null)
                ret = uri.scheme.toString() + "://" + uri.host
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            // The fallback is only used when URI rejects the string, such as a URL containing
            // spaces.
            ret = getIrregularDomain(url)
        }
        return ret
    }

    /**
     * 获取非标url中的domain
     * @param unicodeUrl String
     * @return String
     */
    private fun getIrregularDomain(unicodeUrl: String): String {
        var domain = unicodeUrl
        try {
            var end = unicodeUrl.indexOf("//")
            end = unicodeUrl.indexOf("/", end + 2)
            domain = unicodeUrl.substring(0, end)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return domain
    }

    /**
     * openAppByDeepLink
     * @param context Context
     * @param deeplink String
     * @return Result
     */
    suspend fun openAppByDeepLink(context: Context, deeplink: String): Result<*> {
        return AppsLauncher.launchDeepLink(context, deeplink)
    }

    /**
     * openBrowser
     * @param context Context
     * @param link String
     * @return Result
     */
    suspend fun openBrowser(context: Context, link: String): Result<*> {
        return AppsLauncher.launchBrowser(context, link)
    }

    /**
     * openGP
     * @param context Context
     * @param link String
     * @return Result
     */
    suspend fun openGP(context: Context, link: String): Result<*> {
        return AppsLauncher.launchGP(context, link)
    }

    /**
     * openIntent
     * @param context Context
     * @param link String
     * @return Result
     */
    suspend fun openIntent(context: Context, link: String): Result<*> {
        return AppsLauncher.launchIntent(context, link)
    }

    /**
     * openInternalWeb
     * @param context Context
     * @param link String
     * @param fileName String
     * @param internalListener AdClickListener?
     */
    suspend fun openInternalWeb(
        context: Context,
        link: String,
        fileName: String,
        internalListener: AdClickListener? = null
    ): Result<*> {
        // The listener is stored on the activity before launch, so the page can report clicks back
        // to the caller.
        InternalWebActivity.setListener(internalListener)
        return AppsLauncher.launchInternalWeb(context, fileName, link)
    }

    /**
     * putReportTracker
     * 记录上报时间, 同一url 5秒内只允许上报一次
     * @param url String
     * @return Result<Boolean>
     */
    suspend fun putReportTracker(url: String): Result<Boolean> {
        val current = System.currentTimeMillis()

        // The cache holds at most 50 URLs. Once a URL is evicted as least recently used, it counts
        // as new and is allowed again.
        var timestamp: Long? = reportTrackersCache.get(url)

        if (timestamp == null) {
            reportTrackersCache.put(url, current)
            return Result.invoke(true)
        }

        // The difference must be strictly over 5000 ms. With a stored time of 10000, a call at
        // 15000 is refused and a call at 15001 is allowed. The time is only updated when a report
        // is allowed, so the window starts at the last permitted report.
        if ((current - timestamp) > 5_000) {
            reportTrackersCache.put(url, current)
            return Result.invoke(true)
        } else {
            return Result.invoke(false)
        }
    }

    /**
     * reportClick
     * @param url String
     * @param moduleParams Map<String, String>
     * @return Result
     */
    suspend fun reportClick(
        url: String,
        moduleParams: Map<String, String>
    ): Result<*> {
        // The request and both tracking events run on Dispatchers.IO, off the caller's dispatcher.
        return withContext(Dispatchers.IO) {
            EventTrack.trackClickTracking(
                "start",
                getDomain(url),
                params = moduleParams
            )

            val response = flatNet.request(url)

            val httpCode: Int? = response.get()?.code
            // Both checks must pass: the result must be a success, and the code must be in codes.
            // A null code never matches. Codes such as 404, 500 or 300 take the failure branch.
            return@withContext if (response.isSuccess() && codes.contains(httpCode)) {
                EventTrack.trackClickTracking(
                    "suc",
                    getDomain(url),
                    httpCode.toString(),
                    params = moduleParams
                )

                FLog.adClicker("服务器回调-clickTrackers, 请求成功, url:${url}")
                Result.invoke(true)
            } else {
                // Unlike the start and suc events, the failure event sends the full URL instead of
                // the domain. The code becomes the text "null" when there was no response. The
                // error text falls back from the message to toString to an empty string.
                EventTrack.trackClickTracking(
                    "fail",
                    url,
                    httpCode.toString(),
                    response.exception()?.message ?: response.exception()?.toString()
                    ?: "",
                    moduleParams
                )

                FLog.adClicker("服务器回调-clickTrackers, 请求失败, url:${url}")
                Result.failure("点击链请求失败！")
            }
        }
    }

    /**
     * reportClickTrackers
     * @param clickTrackers List<String>?
     * @param moduleParams Map<String, String>
     */
    suspend fun reportClickTrackers(
        clickTrackers: List<String>?,
        moduleParams: Map<String, String>
    ) {

        // Null and empty lists are only recorded as errors; execution continues. The loop below
        // skips a null list, and an empty list simply does nothing.
        if (clickTrackers == null) {
            EventTrack.trackClickTrackersError("data is null", moduleParams)
        } else {
            if (clickTrackers.isEmpty()) {
                EventTrack.trackClickTrackersError("list size is 0", moduleParams)
            }
        }

        FLog.adClicker("服务器回调-clickTrackers, 请求开始 =============================================")

        clickTrackers?.let {
            for (url in it) {

                // URLs are handled one after another. Each request finishes before the next URL is
                // checked. The result of reportClick is not used, so a failure does not stop the
                // remaining URLs.
                val timed = putReportTracker(url = url)

                if (timed.get() == true) {
                    reportClick(url = url, moduleParams = moduleParams)
                }
            }
        }
    }

    /**
     * reportImp
     * @param url String
     * @param moduleParams Map<String, String>
     * @return Result
     */
    suspend fun reportImp(
        url: String,
        moduleParams: Map<String, String>,
    ): Result<*> {
        return withContext(Dispatchers.IO) {
            EventTrack.trackImpTracking(
                "start",
                getDomain(url),
                params = moduleParams
            )

            val response = flatNet.request(url)

            val httpCode: Int? = response.get()?.code
            return@withContext if (response.isSuccess() && codes.contains(httpCode)) {
                EventTrack.trackImpTracking(
                    "suc",
                    getDomain(url),
                    httpCode.toString(),
                    params = moduleParams
                )

                FLog.adClicker("服务器回调-impTrackers, 请求成功, url:${url}")
                Result.invoke(true)
            } else {
                EventTrack.trackImpTracking(
                    "fail",
                    url,
                    httpCode.toString(),
                    response.exception()?.message ?: response.exception()?.toString()
                    ?: "",
                    moduleParams
                )

                FLog.adClicker("服务器回调-impTrackers, 请求失败, url:${url}")
                Result.failure("展示链请求失败！")
            }
        }
    }

    /**
     * reportImpTrackers
     * @param impTrackers List<String>?
     * @param moduleParams Map<String, String>
     * @return Unit
     */
    suspend fun reportImpTrackers(
        impTrackers: List<String>?,
        moduleParams: Map<String, String>,
    ) {
        // Impression URLs have no per-URL throttle. Repeats are limited only by reqId in
        // runReportImpTrackers. Requests run one at a time, and failures are ignored.
        impTrackers?.let {
            for (url in it) {

                reportImp(url = url, moduleParams = moduleParams)
            }
        }
    }

    /**
     * runReportClickTrackers
     * @param clickTrackers List<String>?
     * @param moduleParams Map<String, String>
     */
    fun runReportClickTrackers(
        clickTrackers: List<String>?,
        moduleParams: Map<String, String>
    ) {
        // The suspend reporter runs inside the block given to AdUtils.launch, together with this
        // instance.
        AdUtils.launch(this) {
            reportClickTrackers(clickTrackers, moduleParams)
        }
    }

    /**
     * runReportImpTrackers
     * 同一reqId只上报一次
     * @param reqId String
     * @param impTrackers List<String>?
     * @param moduleParams Map<String, String>
     */
    fun runReportImpTrackers(
        reqId: String,
        impTrackers: List<String>?,
        moduleParams: Map<String, String>
    ) {
        // HashSet.add returns false if reqId is already present, and then the method returns. The
        // reqId is recorded before the launch, so if the report fails it is not tried again for
        // that reqId. Nothing shown here removes entries from the set.
        if (reportReqIdImpSet.add(reqId).not())
            return

        AdUtils.launch(this) {
            reportImpTrackers(impTrackers, moduleParams)
        }
    }
}
