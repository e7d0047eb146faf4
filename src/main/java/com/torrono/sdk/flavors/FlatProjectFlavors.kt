/*
 * Declares what each build flavor supplies: a name, default in-SDK ad content read through a
 * Context (JSON that may be null, plus icon and image asset paths), and ad unit IDs for offline
 * use.
 */
package com.torrono.sdk.flavors

import android.content.Context

interface FlatProjectFlavors {

    companion object

    fun name(): String

    // default Ad info
    fun getDefaultInSDKAdJson(context: Context): String?

    fun getDefaultInSDKAdIconAssetsPath(context: Context): String

    fun getDefaultInSDKAdImageAssetsPath(context: Context): String

    // default offline Ad info

    fun adInfoOfflineDefaultBannerUnitID(): String

    fun adInfoOfflineDefaultNativeUnitID(): String

    fun adInfoOfflineDefaultRewardedUnitID(): String

    fun adInfoOfflineDefaultInterstitialsUnitID(): String

    fun adInfoOfflineDefaultInSDKUnitID(): String

    /**
     * Unlike the default unit IDs above, these offline IDs are nullable, so an implementation may
     * supply none.
     */
    fun adInfoOfflineNativeUnitID(): String?

    fun adInfoOfflineInterstitialsUnitID(): String?

    fun adInfoOfflineBannerUnitID(): String?

    fun adInfoOfflineRewardedUnitID(): String?

}
