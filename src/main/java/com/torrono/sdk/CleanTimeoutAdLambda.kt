/*
 * A suspend callback that is given a coroutine scope and asks the shared ad cache manager in
 * DataModule to clean out timed-out ads.
 */
package com.torrono.sdk

import com.torrono.sdk.core.data.koin.DataModule
import kotlinx.coroutines.CoroutineScope

class CleanTimeoutAdLambda : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        DataModule.adCacheManager.cleanTimeoutAd()
    }
}
