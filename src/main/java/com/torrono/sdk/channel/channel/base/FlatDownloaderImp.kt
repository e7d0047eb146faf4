/*
 * Forwards APK download and cache cleanup to a FlatDownload taken from FlatDownload.build() on
 * each call; if build() returns null, cleanup does nothing and downloadApk returns null.
 */
package com.torrono.sdk.channel.channel.base

import a.a.a.f.a.d.a_2
import android.content.Context
import com.torrono.sdk.channel.channel.download.FlatDownload
import com.torrono.sdk.core.base.model.Result

class FlatDownloaderImp : a_2 {

    override suspend fun cleanApkDbCache() {
        FlatDownload.build()?.cleanApkDbCache()
    }

    override suspend fun downloadApk(
        context: Context?,
        url: String?,
        fileName: String?,
        startCallback: (() -> Unit)?,
        sucCallback: (() -> Unit)?,
        failCallback: (() -> Unit)?,
        installCallback: (() -> Unit)?,
        passCallback: (() -> Unit)?,
    ): Result<Long>? {
        // Arguments, including all five callbacks, pass through unchanged and in the same order.
        return FlatDownload.build()?.downloadApk(context, url, fileName, startCallback, sucCallback, failCallback, installCallback, passCallback)
    }

}
