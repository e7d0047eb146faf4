/*
 * Defines the contract for downloading APKs and clearing their database cache, plus a factory that
 * chooses an implementation by the BuildConfig.IS_GP flag. When the flag is set, the factory logs
 * and returns null; otherwise it loads a named class by reflection, creates it through its public
 * no-argument constructor and casts it to FlatDownload.
 */
package com.torrono.sdk.channel.channel.download

import android.content.Context
import com.torrono.sdk.channel.channel.BuildConfig
import com.torrono.sdk.core.base.log.FLog
import com.torrono.sdk.core.base.model.Result

interface FlatDownload {

    suspend fun downloadApk(
        context: Context?,
        url: String?,
        fileName: String?,
        startCallback: (() -> Unit)? = null,
        sucCallback: (() -> Unit)? = null,
        failCallback: (() -> Unit)? = null,
        installCallback: (() -> Unit)? = null,
        passCallback: (() -> Unit)? = null,
    ): Result<Long>?


    suspend fun cleanApkDbCache()

    companion object {

        // A new instance is created on every call, because nothing is cached.
        fun build(): FlatDownload? {

            return try {
                if (BuildConfig.IS_GP) {
                    FLog.download("FlatDownload 线上渠道，不支持APK下载")
                    null
                } else {
                    FLog.download("FlatDownload 线下渠道，开始配置APK下载器")
                    val cls = Class.forName("com.torrono.sdk.channel.offline.download.FlatApkDownloadImp")
                    val init = cls.getConstructor().newInstance()
                    FLog.download("FlatDownload APK下载器配置成功")
                    init as FlatDownload
                }

            } catch (e: Exception) {
                // A missing class, a failing constructor or a failed cast all end here, are
                // logged, and yield null.
                FLog.error(e)
                null
            }

        }

    }
}
