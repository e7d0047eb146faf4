/*
 * Holds a configuration payload parsed with Gson, where the top-level model groups nested sections
 * for A/B tests, ad settings, base switches, cache limits and sampling rates, and each section
 * only holds values. Every property is nullable with a null default, so a key missing from the
 * JSON leaves its property null and readers must null-check at each level. All types implement
 * Serializable, so a whole parsed tree can go through Java serialization.
 */
package com.torrono.sdk.core.data.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A plain class rather than a data class, so two instances compare by reference and there is no
 * copy method.
 */
class ConfigModel(
    @SerializedName("abtest") val abtest: ABTest? = null,
    @SerializedName("ad_setting") val ad_setting: AdSetting? = null,
    @SerializedName("base") val base: Base? = null,
    @SerializedName("cache_info") val cache_info: CacheInfo? = null,
    @SerializedName("lastupdatetime") val lastupdatetime: Int? = null,
    @SerializedName("need_update") val need_update: Int? = null,
    @SerializedName("simple_rate") val simple_rate: SimpleRate? = null
):Serializable{
    /**
     * Each nested type also implements Serializable, because serializing the parent writes these
     * objects too and a non-serializable one would fail with NotSerializableException.
     */
    data class AdSetting(
        val pull_mehtod: String? = null
    ):Serializable
    /**
     * conf may be null or empty, and each entry holds its own options list.
     */
    data class ABTest(
        val conf: List<ABTestConfig>? = null
    ):Serializable{
        data class ABTestConfig(
            val desc: String? = null,
            val enable: Boolean? = null,
            val end_time: String? = null,
            val experiment_id: String? = null,
            val experiment_name: String? = null,
            val options: List<Option>? = null,
            val run_app_versc: String? = null,
            val run_sdk_versc: String? = null,
            val start_time: String? = null
        ):Serializable{
            /**
             * weight is kept as a String, so any weighting has to parse it first.
             */
            data class Option(
               val abSlot: String? = null,
               val desc: String? = null,
               val id: String? = null,
               val name: String? = null,
               val weight: String? = null
            ):Serializable
        }
    }

    /**
     * Nested sections have no SerializedName, so Gson matches JSON keys to the exact property
     * names here, and renaming a property changes which key it reads.
     */
    data class CacheInfo(
        val cache_counts: Int? = null,
        val is_common_req: Int? = null,
        val overdue_time: Int? = null,
        val retry_times: Int? = null,
        val splash_count_down: Int? = null,
        val timeout_interval: Int? = null
    ):Serializable
    data class Base(
        val compression: String? = null,
        val skadnid: String? = null,
        val upload_log_ratio: Float? = null,
        val fallback_zone_switch: String? = null,
        val offline_zone_cache_sec: String? = null,
        val offline_zone_switch: String? = null,
        val offline_zone_show_max_time: String? = null,
        val error_collector: ErrorCollector? = null
    ):Serializable{
        data class ErrorCollector(
            val thousand_rate: String? = null
        ):Serializable
    }
    /**
     * Open, so it can be subclassed, and like the top level it compares by reference.
     */
    open class SimpleRate(
        @SerializedName("simple_rate_all") val simple_rate_all: Int? = null,
        @SerializedName("simple_rate_most") val simple_rate_most: Int? = null,
        @SerializedName("simple_rate_sec_most") val simple_rate_sec_most: Int? = null,
        @SerializedName("simple_rate_dev_high") val simple_rate_dev_high: Int? = null,
        @SerializedName("simple_rate_dev_low") val simple_rate_dev_low: Int? = null,
        @SerializedName("simple_rate_dev_nor") val simple_rate_dev_nor: Int? = null,
        @SerializedName("simple_rate_unknown") val simple_rate_unknown: Int? = null

    ):Serializable
}
