/*
 * Holds cache, zone, sampling-rate and error-collector settings as mutable defaults that a
 * received ConfigModel can overwrite. The public saveConfigModel accepts any object and hands a
 * ConfigModel to a private overload that copies each non-null field across. Fields absent from the
 * model keep their current values. Zone values are parsed with toIntOrNull, so a bad one is simply
 * skipped. Other values go through toInt, where a failure is caught and logged.
 */
package com.torrono.sdk.core.data.source.config

import sdkinternal.core.impl.modules.base.config.CacheConfig
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result
import com.torrono.sdk.core.data.BuildConfig
import com.torrono.sdk.core.data.model.ConfigModel

/**
 * Flat config
 */
class FlatConfig : CacheConfig {

    /**
     * Not a CacheConfig override, so it is reachable only through a FlatConfig reference.
     */
    var cacheCounts: Int = 5

    override var isCommonReq: Int = 0

    override var overdueTime: Int = 7200

    override var retryTimes: Int = 3

    override var splashCountDown: Int = 5

    override var timeoutInterval: Int = 2


    /**
     * Both zone switches start at 1 when the build enables offline ads and 0 otherwise, until a
     * config sets them.
     */
    public override var fallback_zone_switch: Int =
        if (BuildConfig.offlineAdEnable) 1 else 0

    override var offline_zone_switch: Int = if (BuildConfig.offlineAdEnable) 1 else 0

    override var offline_zone_cache_sec: Int = 259200 // 3 days, in seconds

    override var offline_zone_show_max_time: Int = 10

    /* simple rate */
    var simple_rate_all: Int = 99
    override var simple_rate_most: Int = 49
    override var simple_rate_sec_most: Int = 24
    override var simple_rate_dev_high: Int = 9
    override var simple_rate_dev_nor: Int = 4
    override var simple_rate_dev_low: Int = 2
    override var simple_rate_unknown: Int = 0

    // error collector
    override var error_collector_thousand_rate: Int = 200

    /**
     * @see ConfigModel
     * */
    override fun saveConfigModel(configModel: Any?) {
        // Any other type, including null, is ignored and every field stays unchanged.
        if (configModel is ConfigModel) {
            saveConfigModel(configModel)
        }
    }

    /**
     * Sections apply in order: cache_info, base, then simple_rate. An exception from toInt stops
     * all later updates. Assignments made before it stay in place, so the object can end up
     * partially updated while the failure is logged and returned.
     */
    private fun saveConfigModel(configModel: ConfigModel): Result<Boolean> {
        return try {
            configModel.cache_info?.let { cacheInfo ->
                cacheInfo.cache_counts?.let {
                    this.cacheCounts = it.toInt()
                }
                cacheInfo.is_common_req?.let {
                    this.isCommonReq = it.toInt()
                }
                cacheInfo.overdue_time?.let {
                    this.overdueTime = it.toInt()
                }
                cacheInfo.retry_times?.let {
                    this.retryTimes = it.toInt()
                }
                cacheInfo.splash_count_down?.let {
                    this.splashCountDown = it.toInt()
                }
                cacheInfo.timeout_interval?.let {
                    this.timeoutInterval = it.toInt()
                }
            }
            // These values use toIntOrNull, so a value such as "abc" leaves the current setting
            // untouched without stopping the other fields.
            configModel.base?.let { base ->
                base.fallback_zone_switch?.let {
                    // return@let leaves only the innermost let, skipping just this assignment.
                    this.fallback_zone_switch = it.toIntOrNull() ?: return@let
                }
                base.offline_zone_switch?.let {
                    this.offline_zone_switch = it.toIntOrNull() ?: return@let
                }
                base.offline_zone_cache_sec?.let {
                    this.offline_zone_cache_sec = it.toIntOrNull() ?: return@let
                }
                base.offline_zone_show_max_time?.let {
                    this.offline_zone_show_max_time = it.toIntOrNull() ?: return@let
                }
                base.error_collector?.let {
                    it.thousand_rate?.let { rate ->
                        try {
                            this.error_collector_thousand_rate = rate.toInt()
                        } catch (e: NumberFormatException) {
                            FLog.error(e)
                        }
                    }
                }

            }
            configModel.simple_rate?.let { simpleRate ->
                simpleRate.simple_rate_all?.let {
                    this.simple_rate_all = it.toInt()
                }
                simpleRate.simple_rate_most?.let {
                    this.simple_rate_most = it.toInt()
                }
                simpleRate.simple_rate_sec_most?.let {
                    this.simple_rate_sec_most = it.toInt()
                }
                simpleRate.simple_rate_dev_high?.let {
                    this.simple_rate_dev_high = it.toInt()
                }
                simpleRate.simple_rate_dev_nor?.let {
                    this.simple_rate_dev_nor = it.toInt()
                }
                simpleRate.simple_rate_dev_low?.let {
                    this.simple_rate_dev_low = it.toInt()
                }
                simpleRate.simple_rate_unknown?.let {
                    this.simple_rate_unknown = it.toInt()
                }
            }
            // Reached only when every conversion above succeeded.
            Result(true)
        } catch (e: Exception) {
            FLog.error(e)
            Result.failure(e)
        }
    }

}
