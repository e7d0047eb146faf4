/*
 * Keeps an on-device cache of offline and fallback ads: it decides per zone id whether ad entries
 * or their image, icon and video files must be fetched, downloads them, and prunes stale entries
 * and leftover files. The load path runs doLoadAdCacheCheckTask, which checks the network, then
 * getAds, then startCheck; startCheck picks ids at random and calls checkAdStatus and downloadAd
 * until the list is empty or loadCacheTime reaches its cap. The cleanup path runs cleanAdCache,
 * which calls cleanAdCacheAndGetSaveResList for offline and then default zones. That step keeps
 * entries approved by getAvailableList, isAllSave and exists, and builds the keep list that
 * cleanOtherFile uses to delete every other file.
 */
package com.torrono.sdk.core.data.source.adcache

import ads.sdk.core.util.AdUtils
import ads.sdk.core.data.common.config.CacheConfig
import ads.sdk.core.data.common.network.NetworkUtil
import ads.sdk.core.data.settings.CacheSwitches
import ads.sdk.core.data.source.cache.offline.AdCacheRepository
import ads.sdk.core.data.source.cache.offline.CacheType
import ads.sdk.core.data.source.cache.offline.OfflineZoneIds
import ads.sdk.core.data.source.cache.offline.db.entity.AdCacheEntry
import android.content.Context
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.base.util.old.PreferUtil
import com.torrono.sdk.core.data.collection.EventTrack
import com.torrono.sdk.core.data.common.converter.FlatJsonConverter
import com.torrono.sdk.core.data.koin.DataModule
import com.torrono.sdk.core.data.model.FlatAdModel
import com.torrono.sdk.core.data.network.FlatFileManager
import kotlin.random.Random
import kotlinx.coroutines.delay

/**
 * Context is used both to resolve the cache directories and for the network check before loading.
 */
class AdCacheManager(
    val context: Context,
    val config: CacheConfig,
    val repository: AdCacheRepository,
    val fileManager: FlatFileManager,
    val flatJsonConverter: FlatJsonConverter
) {
    /**
     * The offline and default directories are scanned by file name in cleanOtherFile, so only
     * names returned by the repository's file-name methods survive there.
     */
    private val offLineCacheDir = fileManager.getAdCacheOffLineFileDir(context)

    private val defaultCacheDir = fileManager.getAdCacheDefaultFileDir(context)

    private val bufferCacheDir = fileManager.getBufferFileDir()

    var isRunning = false

    /**
     * Counts only real download attempts in startCheck; ids that are already cached do not raise
     * it. Nothing in this class resets it, so the cap applies to all runs on the same instance.
     */
    var loadCacheTime = 0 // 请求次数
    val loadCacheTimeMax = 50 // 请求次数最大值

    /**
     * 清理已经不在对应广告缓存ID中的资源文件
     * */
    private fun cleanOtherFile(
        resList: List<String>
    ) {

        // With an empty keep list nothing is deleted, so a failed or empty lookup cannot wipe
        // every cached file.
        if (resList.isEmpty()) {
            return
        }

        val files = offLineCacheDir.listFiles()
        files?.forEach { file ->
            val fileName = file.name
            // Matching uses bare file names, so the keep list must hold names rather than full
            // paths.
            if (!resList.contains(fileName)) {
                FLog.offlineAd("发现无效资源清理:$fileName")
                fileManager.deleteFile(file)
            }
        }

        val fileDefaults = defaultCacheDir.listFiles()
        fileDefaults?.forEach { file ->
            val fileName = file.name
            if (!resList.contains(fileName)) {
                FLog.offlineAd("发现无效资源清理:$fileName")
                fileManager.deleteFile(file)
            }
        }

        // The buffer directory is always emptied in full, whatever the keep list holds.
        val fileBuffers = bufferCacheDir.listFiles()
        fileBuffers?.forEach { file ->
            fileManager.deleteFile(file)
        }
    }

    /**
     * 获取离线广告和兜底广告的所有广告ID
     * */
    private fun getAds(): List<String> {
        val allAdIds = mutableListOf<String>()
        // Each switch must be exactly 1; any other value skips that group. Offline ids come before
        // fallback ids, and duplicates are not removed.
        if (config.offline_zone_switch != 1) {
            FLog.offlineAd("云控未打开离线广告开关！")
        } else {
            allAdIds.addAll(OfflineZoneIds.zones.offlineIds())
        }

        if (config.fallback_zone_switch != 1) {
            FLog.offlineAd("云控未打开兜底广告开关！")
        } else {
            allAdIds.addAll(OfflineZoneIds.zones.fallbackIds())
        }
        FLog.offlineAd("需要请求的广告数量：${allAdIds.size}")
        return allAdIds
    }

    /**
     * 从所有广告ID中随机获取一个广告ID的下标
     *
     * @param allAdIds 所有广告id
     */
    private fun getIndex(allAdIds: List<String>): Int {
        // Random.nextInt(size) yields 0..size-1; startCheck rules out an empty list before calling
        // this.
        return if (allAdIds.size == 1) {
            0
        } else {
            Random.nextInt(allAdIds.size)
        }
    }

    /**
     * 获取超时广告列表
     */
    private fun getTimeoutAdList(): List<AdCacheEntry> {
        // 设置的时间
        val timeoutTime = config.offline_zone_cache_sec * 1000L
        // 现在的时间戳
        val nowTime = System.currentTimeMillis()

        // Only entries of type 1 are checked, and an entry times out when its age is strictly
        // greater than the limit. For example, 259200 seconds gives 259200000 ms, which is three
        // days.
        return DataModule.adDataModelDao.getAllByType(1).toSet()
            .filter { nowTime - it.cacheTime > timeoutTime }
    }

    /**
     * 广告资源大小统计
     */
    suspend fun checkAdCacheSize() {
        val nowTime = System.currentTimeMillis()
        // Runs at most once per 24 hours. The timestamp is stored only when a nonzero size is
        // reported, so a zero size is checked again on the next call.
        val tagValue = PreferUtil.getLong("check_ad_cache_size", 0L)
        if (tagValue != 0L && nowTime - tagValue < 24 * 60 * 60 * 1000) {
            return
        }

        val size = repository.getCacheSize()
        // Bytes are turned into MB, so 5242880 bytes is reported as 5.0.
        val mb: Double = if (size == 0L) {
            0.00
        } else {
            size / (1024.0 * 1024)
        }

        if (mb != 0.00) {
            EventTrack.trackCacheSize("ad_off", mb.toString())
            PreferUtil.putLong("check_ad_cache_size", nowTime)
        }
    }

    /**
     * 校验广告的信息和资源
     */
    suspend fun checkAdStatus(unitId: String): Boolean {
        // 校验广告信息的缓存时间
        val adResult = checkIsNeedToLoadAd(unitId)

        // Returns true only when the entries themselves need reloading. Otherwise missing
        // resources are downloaded here and false is returned, which startCheck reads as already
        // cached.
        if (adResult.isSuccess()) {
            val needToLoad = adResult.get()
            if (needToLoad != null && needToLoad == true) {
                return true
            }
        }

        val resResult = checkIsNeedToLoadAdRes(unitId)
        if (resResult.isSuccess()) {
            FLog.offlineAd("资源检查结束 - $unitId")
        }

        return false
    }

    /**
     * 检查广告是否需要加载
     */
    suspend fun checkIsNeedToLoadAd(unitId: String): Result<Boolean> {
        val result = repository.getAdEntries(unitId)
        val nowTime = System.currentTimeMillis()

        if (result.isSuccess()) {
            val models = result.get() ?: emptyList()
            if (!models.isEmpty()) {
                FLog.offlineAd("$unitId - 已缓存 ${models.size} 条数据")

                // Whichever entry AdCacheEntryComparator puts first decides the result. If that
                // entry was cached 25 hours ago, the result is true; at 23 hours it is false.
                val model = models.sortedWith(AdCacheEntryComparator())[0]
                if (nowTime - model.cacheTime > 24 * 60 * 60 * 1000) {
                    FLog.offlineAd("${model.title} 缓存超过24小时，需要重新拉取")
                    return Result.invoke(true)
                }

                // 缓存时间没超过24小时
                FLog.offlineAd("${model.title} 缓存还未超过24小时，不需要请求")
                return Result.invoke(false)
            }

            FLog.offlineAd("广告id $unitId 缓存的数据为空")
            // 缓存的信息为空，需要重新加载
            return Result.invoke(true)
        } else {
            // 获取数据库里失败或者找不到该条广告信息
            FLog.offlineAd("数据查找广告id $unitId 失败或找不到")
        }

        // A failed lookup also asks for a reload, so it is never mistaken for a fresh cache.
        return Result.invoke(true)
    }

    /**
     * 检查广告资源是否需要下载
     */
    suspend fun checkIsNeedToLoadAdRes(unitId: String): Result<Boolean> {
        val modelResult = repository.getAdEntries(unitId)
        // A failed lookup reports false and downloads nothing, while a null list reports true.
        if (!modelResult.isSuccess()) {
            return Result.invoke(false)
        }

        val models = modelResult.get() ?: return Result.invoke(true)

        models.forEach { model ->

            val adModel = flatJsonConverter.formJson(model.modelJson, FlatAdModel::class.java) ?: return@forEach

            // The cache type is taken from the stored name, so each file is looked up in the
            // directory for its own type.
            val cacheType = AdUtils.toCacheType(model.cacheTypeName)

            // 图片
            if (model.imageUrl.isNotEmpty()) {
                // Each URL is checked on its own, but the download calls receive the whole parsed
                // ad model.
                if (!exists(model.unitId, model.imageUrl, cacheType)) {
                    repository.downloadImageRes(adModel)
                }
            }

            // Icon
            if (model.iconUrl.isNotEmpty()) {
                if (!exists(model.unitId, model.iconUrl, cacheType)) {
                    repository.downloadIconRes(adModel)
                }
            }

            // 视频
            if (model.videoUrl.isNotEmpty()) {
                if (!exists(model.unitId, model.videoUrl, cacheType)) {
                    repository.downloadVideoRes(adModel)
                }
            }
        }
        return Result.invoke(true)
    }

    /**
     * 清理广告缓存，包括离线和兜底
     */
    suspend fun cleanAdCache() {
        // Offline zones are handled before default zones. The union of their keep lists removes
        // duplicate file names before orphaned files are deleted.
        FLog.offlineAd("=============================================")
        FLog.offlineAd("开始清理离线缓存")
        // 离线广告离线广告缓存文件路径
        val offLineTags = cleanAdCacheAndGetSaveResList(CacheType.CACHE_OFF_LINE)
        FLog.offlineAd("=============================================")

        FLog.offlineAd("开始清理兜底缓存")
        // 兜底广告离线广告缓存文件路径
        val defaultTags = cleanAdCacheAndGetSaveResList(CacheType.CACHE_DEFAULT)
        FLog.offlineAd("=============================================")
        // 删除本地多余的无效文件
        cleanOtherFile(offLineTags.union(defaultTags).toList())
    }

    /**
     * 清理广告缓存，并将缓存的资源文件路径存储
     */
    suspend fun cleanAdCacheAndGetSaveResList(cacheType: CacheType): List<String> {
        val resFilePaths = mutableListOf<String>()

        // 返回所有的广告位id
        val zoneIds = when (cacheType) {
            // Any cache type other than the two named ones falls back to the fallback zone ids.
            CacheType.CACHE_OFF_LINE -> {
                // 所有离线广告的广告id
                OfflineZoneIds.zones.offlineIds()
            }

            CacheType.CACHE_DEFAULT -> {
                // 所有兜底广告的广告id
                OfflineZoneIds.zones.fallbackIds()
            }

            else -> {
                // 所有兜底广告的广告id
                OfflineZoneIds.zones.fallbackIds()
            }
        }

        zoneIds.forEach { zoneId ->
            val availableList = getAvailableList(zoneId)
            // Entry removal runs only when the availability lookup succeeded with a non-null list.
            if (availableList.isSuccess() && availableList.get() != null) {
                val models = repository.getAdEntries(zoneId).get()
                // The subtraction relies on AdCacheEntry equality: stored entries not in the
                // available list are passed to the repository for removal.
                val diffList = models?.subtract(availableList.get()!!.toSet())
                FLog.offlineAd("$zoneId 清理缓存 - 需要移除的数据{ ${diffList?.joinToString { "${it.title}" }} }")

                diffList?.forEach {
                    doCleanOfflineAndDefaultAdCache(it, availableList.get()!!)
                }

                FLog.offlineAd("$zoneId 清理缓存 - 需要保留的数据{ ${availableList.get()?.joinToString { "(${it.unitId}-${it.cacheKey})" }} }")
                FLog.offlineAd("$zoneId 清理后条数 : ${availableList.get()?.size}")
                FLog.offlineAd("====================")
            }

            // 保留广告的资源文件名
            val saveInfos = availableList.get()?.flatMap {
                // File names that come back empty are dropped. When the availability result is
                // null, this zone adds nothing to the keep list.
                listOf(
                    repository.getIconFileName(it.unitId, it.iconUrl),
                    repository.getImageFileName(it.unitId, it.imageUrl),
                    repository.getVideoFileName(it.unitId, it.videoUrl)
                ).filter { fileName -> fileName.isNotEmpty() }
            } ?: emptyList()
            resFilePaths.addAll(saveInfos)
        }
        return resFilePaths
    }

    /**
     * 清理超时的离线广告
     */
    suspend fun cleanTimeoutAd() {
        FLog.offlineAd("=============================================")
        // Days are found by integer division, so 259200 seconds shows 3 and anything under a day
        // shows 0.
        FLog.offlineAd("开始检查超时广告，超时时间：${config.offline_zone_cache_sec / 60 / 60 / 24} 天")
        val cleanList = getTimeoutAdList()
        FLog.offlineAd("超过广告 - 需要移除的数据{ ${cleanList.joinToString { "${it.title}" }} }")
        // Only database rows are deleted here; the files on disk are left to the file cleanup.
        cleanList.forEach {
            // 数据库删除对应信息
            DataModule.adDataModelDao.delete(it)
        }

        // 清理缓冲目录
        val fileBuffers = bufferCacheDir.listFiles()
        fileBuffers?.forEach { file ->
            fileManager.deleteFile(file)
        }

        FLog.offlineAd("数据库移除超时广告，超时广告检查结束")
        FLog.offlineAd("=============================================")
    }

    /**
     * The still-valid entries are passed along with the removed entry so the repository can
     * consult them.
     */
    suspend fun doCleanAdCache(item: AdCacheEntry, effectiveList: List<AdCacheEntry>): Result<Boolean> {
        return repository.cleanAdCache(item, effectiveList)
    }

    /**
     * 删除广告缓存资源
     *
     * 会删除离线和默认
     *
     * @param item 需要删除的广告信息
     */
    suspend fun doCleanOfflineAndDefaultAdCache(
        item: AdCacheEntry,
        effectiveList: List<AdCacheEntry>
    ): Result<Boolean> {
        return doCleanAdCache(item, effectiveList)
    }

    /**
     * 广告加载任务的具体实现
     */
    suspend fun doLoadAdCacheCheckTask() {
        FLog.offlineAd("=============================================")
        FLog.offlineAd("开始检查是否需要下载离线兜底广告")
        // Without a network the whole load check is skipped, so no ids are gathered and no
        // downloads start.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            FLog.offlineAd("网络不可用,检查离线兜底广告结束")
            FLog.offlineAd("=============================================")
            return
        }

        val allAdIds = getAds()
        startCheck(allAdIds)
    }

    suspend fun doLoadAdCacheCheckTaskWithDurationCheck() {
        // Timing is measured and logged only when the switch is on; otherwise the task runs
        // unchanged.
        if (!CacheSwitches.durationCheckEnabled) {
            doLoadAdCacheCheckTask()
            return
        }

        val startTime = System.currentTimeMillis()
        doLoadAdCacheCheckTask()
        val endTime = System.currentTimeMillis()
        val duration = endTime - startTime

        FLog.ct("doLoadAdCacheCheckTask", duration.toString())
    }

    /**
     * 判断广告资源是否存在
     */
    suspend fun exists(unitId: String, url: String, cacheType: CacheType): Boolean {
        // A failed or null file lookup counts as missing, which triggers a download or marks the
        // entry incomplete.
        val result = repository.getCacheFile(unitId, url, cacheType)
        if (result.isSuccess()) {
            val resFile = result.get()
            if (resFile != null) {
                return fileManager.exists(resFile)
            }
        }

        return false
    }

    /**
     * 返回广告id对应的广告列表，并且保证广告列表的缓存文件都存在
     * 有效期为24小时
     * @return 有效广告列表
     */
    suspend fun getAvailableList(unitId: String): Result<List<AdCacheEntry>?> {
        // 一天的时间
        val oneDay = 24 * 60 * 60 * 1000
        val nowTime = System.currentTimeMillis()

        val models = repository.getAdEntries(unitId)

        // A failed lookup returns a successful empty list, so callers treat it as nothing to keep
        // rather than as an error.
        if (!models.isSuccess()) {
            // 无数据
            return Result.invoke(emptyList())
        }

        FLog.offlineAd("$unitId 清理前条数 : ${models.get()?.size}")

        // 所有缓存好了的广告
        val availableList = models.get()?.filter {
            isAllSave(it)
        }

        // 所有缓存好了的广告中符合期限的
        val availableListNew = availableList?.filter {
            // Freshness uses strict less-than 24 hours on cacheTime.
            nowTime - it.cacheTime < oneDay
        }

        // 当天没有可用的广告，返回所有资源完整的广告
        return if ((availableListNew?.size ?: 0) < 1) {
            // If no complete entry is under a day old, every complete entry is returned whatever
            // its age. With complete entries aged 30h and 50h, both are kept.
            FLog.offlineAd("广告：$unitId ,当天没有可用广告，返回三天内的广告数据")
            Result.invoke(availableList)
        } else {
            FLog.offlineAd("广告：$unitId ,可用条数为: ${availableListNew?.size}")
            Result.invoke(availableListNew)
        }
    }

    /**
     * 判断广告所需资源文件是否都存在
     * @param item 被检测的广告
     * @return 广告所需资源文件都存在 -true 存在没下载成功 -false
     */
    suspend fun isAllSave(item: AdCacheEntry): Boolean {

        // Image, icon and video are checked in that order, and the first missing file returns
        // false. Empty URLs are skipped, so an entry with no URLs counts as complete.
        val cacheType = AdUtils.toCacheType(item.cacheTypeName)

        // 检测image
        if (item.imageUrl.isNotEmpty()) {
            if (!exists(item.unitId, item.imageUrl, cacheType)) {
                FLog.offlineAd("图片未缓存，unitId：${item.unitId} ,imageUrl : ${item.imageUrl}")
                return false
            }
        }

        // 检测icon
        if (item.iconUrl.isNotEmpty()) {
            if (!exists(item.unitId, item.iconUrl, cacheType)) {
                FLog.offlineAd("Icon未缓存，unitId：${item.unitId} ,iconUrl : ${item.iconUrl}")
                return false
            }
        }

        // 检测video
        if (item.videoUrl.isNotEmpty()) {
            if (!exists(item.unitId, item.videoUrl, cacheType)) {
                FLog.offlineAd("视频未缓存，unitId：${item.unitId} ,视频Url : ${item.videoUrl}")
                return false
            }
        }

        return true
    }

    /**
     * Reports success as soon as the cleanup task is handed to AdUtils.launchTask, whatever that
     * task later does.
     */
    fun loadCacheTask(): Result<Boolean> {
        AdUtils.launchTask(this, CacheCleanupTask())
        return Result.invoke(true)
    }

    /**
     * 开始执行检查
     */
    suspend fun startCheck(allAdIds: List<String>) {
        FLog.offlineAd("====================")
        // The 3-second pause runs before every round, including the first, so each id adds at
        // least 3 seconds.
        delay(3000)

        if (allAdIds.isEmpty()) {
            FLog.offlineAd("离线兜底广告都缓存")
            FLog.offlineAd("检查离线兜底广告结束")
            FLog.offlineAd("=============================================")
            return
        }

        // A copy is made so the removal below does not change the caller's list.
        val newList = allAdIds.toMutableList()
        // 每次拿一个ID
        val index = getIndex(allAdIds)
        val adId = allAdIds[index]
        // Ids found cached are removed and the recursion continues without counting toward the
        // cap.
        if (!checkAdStatus(adId)) {
            FLog.offlineAd("$adId 已经缓存成功！")
            newList.removeAt(index)
            // 开始下一轮的检查
            startCheck(newList)
            return
        }

        FLog.offlineAd("$adId 需要下载数据")
        val result = repository.downloadAd(adId, null)
        if (result.isSuccess()) {
            FLog.offlineAd("$adId 下载成功")
        } else {
            FLog.offlineAd("$adId 下载失败 , ${result.exception()}")
        }

        // The id is removed whether the download worked or failed, so a failing id is not retried
        // in this run.
        newList.removeAt(index)

        // 开始下一轮的检查
        loadCacheTime += 1

        // With loadCacheTime at 49 before this round, it becomes 50 and the checks stop, even if
        // ids remain.
        if (loadCacheTime < loadCacheTimeMax) {
            FLog.offlineAd("当前请求次数：$loadCacheTime,继续触发检查")
            startCheck(newList)
        } else {
            FLog.offlineAd("离线兜底广告都缓存")
            FLog.offlineAd("检查离线兜底广告结束")
            FLog.offlineAd("=============================================")
        }
    }
}
